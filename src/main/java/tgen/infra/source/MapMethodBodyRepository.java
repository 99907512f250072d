/*
 * In-memory MethodBodyRepository that answers bodyOf lookups from a map copied once at
 * construction, so later changes to the caller's map are never seen.
 */
package tgen.infra.source;

import java.util.List;
import java.util.Map;

import tgen.domain.body.MethodBody;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;
import tgen.spi.MethodBodyRepository;

/**
 * 메모리(Map) 기반 {@link MethodBodyRepository} — 미리 만들어 둔 메서드 본문 IR({@link MethodBody})을
 * 메서드별로 내준다.
 *
 * <p>생성 이후에는 바꿀 수 없다(불변): 인자로 받은 맵을 {@code Map.copyOf} 로 방어 복사해서
 * 들고 있으므로, 호출 쪽에서 원본 맵을 바꿔도 이 객체는 흔들리지 않는다.
 */
public final class MapMethodBodyRepository implements MethodBodyRepository {

    private final Map<MethodRef, MethodBody> bodies;

    /**
     * 메서드 IR 묶음으로 저장소를 만든다.
     *
     * @param bodies 메서드별 본문 IR(빈 맵 허용)
     * @throws IllegalArgumentException bodies 가 null 일 때
     */
    public MapMethodBodyRepository(Map<MethodRef, MethodBody> bodies) {
        // A null map fails here with IllegalArgumentException; a map holding null keys or values
        // still fails in Map.copyOf with NullPointerException.
        if (bodies == null) {
            throw new IllegalArgumentException("bodies 는 null 일 수 없다");
        }
        // 방어 복사: 이후 원본 맵 변경이 이 객체에 영향을 주지 않게 한다
        this.bodies = Map.copyOf(bodies);
    }

    @Override
    public Outcome<MethodBody> bodyOf(MethodRef method) {
        if (method == null) {
            throw new IllegalArgumentException("method 는 null 일 수 없다");
        }
        // The lookup uses MethodRef equality and hashing; a missing key gives NotFound rather than
        // an exception.
        MethodBody b = bodies.get(method);
        if (b != null) {
            return new Outcome.Ok<>(b);
        }
        return new Outcome.NotFound<>("본문 IR 없음: " + method, List.of("bodies 맵"));
    }
}
