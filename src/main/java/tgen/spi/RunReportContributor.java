package tgen.spi;

import tgen.domain.config.GeneratorConfig;

/**
 * 실행 보고 기여자.
 */
public interface RunReportContributor {

    /** 기여 차원 ID. */
    DimensionId id();

    /** 이 설정에서 활성인가. */
    boolean enabled(GeneratorConfig config);

    /** 실행 조각을 읽어 기여분을 낸다. */
    RunReportContribution contribute(RunReportContext context);
}
