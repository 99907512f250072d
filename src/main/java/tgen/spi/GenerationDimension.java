/*
 * Contract for a dimension: an id, whether the configuration turns it on, and a contribution
 * computed from a DimensionContext.
 */
package tgen.spi;

import tgen.domain.config.GeneratorConfig;

/**
 * 기여 차원 계약.
 */
public interface GenerationDimension {
    /** 차원 식별자. */
    DimensionId id();

    /** 구성이 차원을 실행하는가. */
    boolean enabled(GeneratorConfig config);

    /** 주어진 맥락에 대한 기여 객체. */
    DimensionContribution contribute(DimensionContext ctx);

    /** 원장 보존 검사에 쓰이는 접두사(기본은 빈 문자열). */
    default String ledgerConservationPrefix() {
        return "";
    }
}
