/*
 * Output of one report contribution: a dimension id with report lines and diagnostics, validated
 * to be non-null and free of null entries and kept as unmodifiable copies.
 */
package tgen.spi;

import java.util.List;

import tgen.domain.common.Diagnostic;

/**
 * 보고 기여의 산출물.
 *
 * @param id 기여 차원 ID
 * @param reportLines 보고 줄(없으면 빈 목록)
 * @param diagnostics 진단(없으면 빈 목록)
 */
public record RunReportContribution(DimensionId id, List<String> reportLines, List<Diagnostic> diagnostics) {

    public RunReportContribution {
        if (id == null) throw new IllegalArgumentException("id 는 null 일 수 없다");
        if (reportLines == null) throw new IllegalArgumentException("reportLines 는 null 일 수 없다(없으면 빈 목록)");
        for (String line : reportLines)
            if (line == null) throw new IllegalArgumentException("reportLines 에 null 원소가 있다");
        // Each list is copied right after its own checks, so the stored lists are unmodifiable and
        // detached from the caller's.
        reportLines = List.copyOf(reportLines);
        if (diagnostics == null) throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        for (Diagnostic d : diagnostics)
            if (d == null) throw new IllegalArgumentException("diagnostics 에 null 원소가 있다");
        diagnostics = List.copyOf(diagnostics);
    }
}
