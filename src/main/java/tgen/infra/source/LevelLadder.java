/*
 * Builds the ordered list of source levels a parser should try: the configured level capped at
 * maxSupported, then maxSupported, then 1.4 and 1.3, skipping any whose feature number is already
 * listed. Levels are compared only by feature, so the first level added for a feature wins. The
 * list always has between one and four entries.
 */
package tgen.infra.source;

import java.util.ArrayList;
import java.util.List;

import tgen.domain.framework.JdkLevel;
import tgen.domain.framework.SourceLevel;

/**
 * 설정 소스레벨로 파싱할 때 시도할 소스레벨 순서.
 *
 * <p><b>순서</b> (feature 가 같은 레벨은 한 번만):
 * <ul>
 *   <li>1) {@code maxSupported} 로 자른 설정 소스레벨</li>
 *   <li>2) {@code maxSupported}</li>
 *   <li>3) 구JDK 레벨 1.4, 1.3</li>
 * </ul>
 */
public final class LevelLadder {

    private static final SourceLevel LEVEL_1_4 = SourceLevel.parse("1.4");
    private static final SourceLevel LEVEL_1_3 = SourceLevel.parse("1.3");

    private final SourceLevel maxSupported;

    /**
     * @param maxSupported 지원하는 최고 소스레벨
     * @throws IllegalArgumentException maxSupported 가 null 일 때
     */
    public LevelLadder(SourceLevel maxSupported) {
        if (maxSupported == null) {
            throw new IllegalArgumentException("maxSupported 는 null 일 수 없다");
        }
        this.maxSupported = maxSupported;
    }

    /**
     * 시도 순서를 반환한다. 항상 비어있지 않다.
     *
     * @param configured 설정 소스레벨(null 이 아님)
     * @return 시도 순서의 레벨 리스트
     * @throws IllegalArgumentException configured 가 null 일 때
     */
    public List<SourceLevel> attempts(SourceLevel configured) {
        if (configured == null) {
            throw new IllegalArgumentException("configured 는 null 일 수 없다");
        }
        List<SourceLevel> result = new ArrayList<>();
        // 1) 설정 레벨을 maxSupported 로 자른다
        SourceLevel first = clampToMax(configured);
        addDistinct(result, first);
        // 2) maxSupported
        addDistinct(result, maxSupported);
        // 3) 구JDK 레벨 — 1.4, 1.3 순
        addDistinct(result, LEVEL_1_4);
        addDistinct(result, LEVEL_1_3);
        return result;
    }

    private SourceLevel clampToMax(SourceLevel configured) {
        JdkLevel c = configured.level();
        JdkLevel m = maxSupported.level();
        // Only feature numbers are compared; a configured level at or below the maximum is kept as
        // given.
        return c.feature() > m.feature() ? maxSupported : configured;
    }

    /**
     * A linear scan suffices because the list never holds more than four entries.
     */
    private static void addDistinct(List<SourceLevel> list, SourceLevel candidate) {
        for (SourceLevel existing : list) {
            if (existing.level().feature() == candidate.level().feature()) {
                return; // 같은 feature 는 중복 시도 없음(예: 설정이 곧 maxSupported 인 경우)
            }
        }
        list.add(candidate);
    }
}
