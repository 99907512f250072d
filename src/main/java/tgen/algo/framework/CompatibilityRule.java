package tgen.algo.framework;

import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.FrameworkProfile;

/**
 * 호환성 규칙 하나.
 */
public interface CompatibilityRule {

    /** 규칙 식별자(예: {@code CR-02}) — 보고서의 라벨 */
    String id();

    /**
     * 한 프로파일-설정 쌍을 평가한다.
     *
     * @param profile 감지된 프레임워크 프로파일
     * @param config 생성기 설정(규칙의 적용 여부 판정에 사용)
     * @return 규칙 판정(적용 대상 밖은 Passed, 판단 근거가 없으면 NotEvaluated)
     */
    RuleOutcome evaluate(FrameworkProfile profile, GeneratorConfig config);
}
