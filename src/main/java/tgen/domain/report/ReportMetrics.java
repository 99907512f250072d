/*
 * Derives a flat record of summary counts from a finished run report and stores nothing between
 * calls. The only entry point, of, walks the class results once to count write outcomes and test
 * methods. It then reads case counts from the branch ledger and counts diagnostics by code and by
 * severity. All other figures are copied from the conservation object, so the same report always
 * yields the same record.
 */
package tgen.domain.report;

import java.util.List;

import tgen.domain.branch.CaseDisposition;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Severity;

/**
 * {@link RunReport} 에서 요약 통계를 산출하는 순수 집계 도우미. 모든 카운터는 보고서 구성 요소에서
 * 결정적으로 재산출된다.
 */
public final class ReportMetrics {

    /**
     * Throwing here, instead of only hiding the constructor, makes even a reflective instantiation
     * fail.
     */
    private ReportMetrics() {
        throw new AssertionError("정적 유틸 — 인스턴스화 금지");
    }

    /** 요약 통계 묶음. */
    public record Metrics(
            int targetTypes,
            int targetMethods,
            int declaredTypes,
            int declaredMethods,
            int exclusions,
            int generatedTestClasses,
            int generatedTestMethods,
            int enumeratedCases,
            int generatedCases,
            int placeholderCases,
            int notAnalyzedCases,
            int unresolvedTypes,
            int recognizedCalls,
            int linkedCalls,
            int unlinkedCalls,
            int truncatedCombos,
            int substitutionTodos,
            int plannedTestClasses,
            int writeFailures,
            int writeSkipped,
            int warnings,
            int errors,
            boolean conservationHolds) {}

    /** report 에서 결정적으로 재산출한다. */
    public static Metrics of(RunReport r) {
        if (r == null) {
            throw new IllegalArgumentException("report 는 null 일 수 없다");
        }
        RunConservation c = r.conservation();
        int genClasses = 0;
        int genMethods = 0;
        int failures = 0;
        int skipped = 0;
        // Every class result adds its test method count whatever its write status, so genMethods
        // includes classes whose write failed or was skipped; only the class and failure/skip
        // counters depend on status.
        for (ClassResult cr : r.classes()) {
            genMethods += cr.testCases();
            switch (cr.write().status()) {
                // DRY_RUN and UNCHANGED count as generated classes even though no file was
                // changed, and any status outside these three arms falls to default and is counted
                // nowhere.
                case CREATED, REPLACED_GENERATED, BACKED_UP_AND_REPLACED, DRY_RUN, UNCHANGED ->
                    genClasses++;
                case FAILED -> failures++;
                case SKIPPED_USER_MODIFIED, SKIPPED_NOT_GENERATED, SKIPPED_NAME_CONFLICT ->
                    skipped++;
                default -> {
                }
            }
        }
        int enumerated = r.ledger().enumeratedCases();
        int generatedCases = r.ledger().dispositionCount(CaseDisposition.GENERATED);
        int placeholderCases = r.ledger().dispositionCount(CaseDisposition.PLACEHOLDER);
        int notAnalyzedCases = r.ledger().dispositionCount(CaseDisposition.NOT_ANALYZED);
        // A diagnostic that matches any one of the three codes counts once, because countCodes
        // stops at the first match.
        int unresolved =
                countCodes(
                        r.diagnostics(),
                        "TYPE-NOT-FOUND",
                        "TYPE-AMBIGUOUS",
                        "TYPE-UNRESOLVED-PARTIAL-CLASSPATH");
        int truncated = countCodes(r.diagnostics(), "SYN-CASE-TRUNCATED");
        int subs = countCodes(r.diagnostics(), "SYN-ARGUMENT-NULL");
        int warnings = 0;
        int errors = 0;
        // ERROR and FATAL share one counter, and every severity other than WARN, ERROR and FATAL
        // is left uncounted.
        for (Diagnostic d : r.diagnostics()) {
            if (d.severity() == Severity.WARN) {
                warnings++;
            } else if (d.severity() == Severity.ERROR || d.severity() == Severity.FATAL) {
                errors++;
            }
        }
        // Clamped at zero, so 5 recognized and 7 linked calls give 0 rather than -2; that mismatch
        // still surfaces separately through the conservation check.
        int unlinked = c.recognizedCalls() - c.linkedCalls();
        if (unlinked < 0) {
            unlinked = 0;
        }
        return new Metrics(
                c.targetTypes(),
                c.targetMethods(),
                c.declaredTypes(),
                c.declaredMethods(),
                r.exclusions().size(),
                genClasses,
                genMethods,
                enumerated,
                generatedCases,
                placeholderCases,
                notAnalyzedCases,
                unresolved,
                c.recognizedCalls(),
                c.linkedCalls(),
                unlinked,
                truncated,
                subs,
                c.plannedTestClasses(),
                failures,
                skipped,
                warnings,
                errors,
                r.conservationHolds());
    }

    /**
     * Counts diagnostics whose reason code equals any of the given codes; with no codes the result
     * is 0, and the break keeps a diagnostic from counting twice even if a code is passed twice.
     */
    private static int countCodes(List<Diagnostic> diags, String... codes) {
        int n = 0;
        for (Diagnostic d : diags) {
            for (String code : codes) {
                if (d.reason().code().equals(code)) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }
}
