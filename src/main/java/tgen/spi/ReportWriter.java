package tgen.spi;

import java.nio.file.Path;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.report.RunReport;

/**
 * 보고서 한 형식의 기록기.
 */
public interface ReportWriter {

    /** 이 기록기가 쓰는 형식. */
    String format();

    /** 보고서를 기록한다. 진단이 있으면 돌린다. */
    Optional<Diagnostic> write(RunReport report, Path target);
}
