package tgen.algo.framework;

import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.FrameworkProfile;
import tgen.domain.framework.HarnessKind;
import tgen.domain.plan.HarnessStyle;

/**
 * 실행 하네스 전략. kind()·style()은 전략 인스턴스의 고정 쌍이다.
 */
public interface HarnessStrategy {

    /** 하네스 종류(고정). */
    HarnessKind kind();

    /** 하네스 스타일(고정). */
    HarnessStyle style();

    /**
     * 해당 프레임워크 프로파일과 설정에 이 전략이 적용되는지(사유 진단 포함).
     */
    Applicability applicability(FrameworkProfile p, GeneratorConfig c);
}
