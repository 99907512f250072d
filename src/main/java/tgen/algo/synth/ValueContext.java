/*
 * Carries the target JDK feature level and a non-null generator configuration through value
 * synthesis.
 */
package tgen.algo.synth;

import tgen.domain.config.GeneratorConfig;

/**
 * 값 합성 중 전달되는 컨텍스트: 대상 JDK 기능 버전과 설정을 운반한다.
 */
public record ValueContext(int targetJdkFeature, GeneratorConfig config) {

    public ValueContext {
        if (config == null) throw new IllegalArgumentException("config 는 null 일 수 없다");
    }
}
