package tgen.spi;

import java.util.Optional;

import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.TargetJdk;

/**
 * 보고 기여자가 읽는 실행 조각.
 */
public interface RunReportContext {

    /** 설정. */
    GeneratorConfig config();

    /** 대상 JDK — 없으면 empty. */
    Optional<TargetJdk> targetJdk();

    /** 프레임워크 개요 — 없으면 empty. */
    Optional<FrameworksView> frameworks();
}
