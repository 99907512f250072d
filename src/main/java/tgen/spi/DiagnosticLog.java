/*
 * Accumulates diagnostics and exclusion records over a run and lets callers read them back, whole
 * or filtered and counted by reason code or by subject.
 */
package tgen.spi;

import java.util.List;
import java.util.Map;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCode;
import tgen.domain.report.ExclusionRecord;

/**
 * 누적 진단 로그.
 */
public interface DiagnosticLog {

    /**
     * Adds one diagnostic to the accumulated log.
     */
    void record(Diagnostic diagnostic);

    /** 제외 기록을 남긴다. */
    void recordExclusion(ExclusionRecord exclusion);

    /** 사유별 누적 건수. */
    Map<ReasonCode, Integer> countByReason();

    /** 누적 전체 진단 목록. */
    List<Diagnostic> all();

    /** 특정 사유의 진단 목록. */
    List<Diagnostic> byReason(ReasonCode reason);

    /** 특정 사유의 건수를 대상(subject)별로 집계한다. */
    Map<String, Integer> countBySubject(ReasonCode reason);
}
