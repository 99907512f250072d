package tgen.spi;

import java.util.Map;

import tgen.domain.body.MethodBody;
import tgen.domain.common.MethodRef;

/**
 * {@link MethodBodyRepository} 를 만드는 창구.
 */
public interface MethodBodyRepositoryFactory {

    /**
     * 메서드↔본문 맵으로 저장소를 만든다.
     *
     * @param bodies 메서드별 본문
     * @return 본문 저장소
     */
    MethodBodyRepository fromBodies(Map<MethodRef, MethodBody> bodies);
}
