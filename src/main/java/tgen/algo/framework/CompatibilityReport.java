/*
 * Wraps rule results in an immutable list and rescans it on each call to derive summary figures:
 * whether any violation is an ERROR, how many are WARN, and how many rules were or were not
 * evaluated. The last two counts split the list on the same NotEvaluated test, so they always sum
 * to its size.
 */
package tgen.algo.framework;

import java.util.List;

import tgen.domain.common.Severity;

/**
 * 충돌 검증 결과. {@code evaluatedCount() + notEvaluatedCount() == results.size()}가 항상 성립한다.
 */
public record CompatibilityReport(List<RuleResult> results) {

    public CompatibilityReport {
        if (results == null) {
            throw new IllegalArgumentException("results 는 null 일 수 없다");
        }
        for (RuleResult r : results) {
            if (r == null) {
                throw new IllegalArgumentException("results 에 null 원소가 있다");
            }
        }
        // The copy is taken after the null-element check, so every count runs over exactly the
        // validated elements.
        results = List.copyOf(results);
    }

    /** 차단 충돌(ERROR)이 하나라도 있는가. */
    public boolean hasErrors() {
        for (RuleResult r : results) {
            // Only Violated outcomes are inspected; the diagnostic inside a NotEvaluated entry
            // never counts as an error here.
            if (r.outcome() instanceof RuleOutcome.Violated v && v.diagnostic().severity() == Severity.ERROR) {
                return true;
            }
        }
        return false;
    }

    /** 경고(WARN) 건수. */
    public int warningCount() {
        int n = 0;
        for (RuleResult r : results) {
            if (r.outcome() instanceof RuleOutcome.Violated v && v.diagnostic().severity() == Severity.WARN) {
                n++;
            }
        }
        return n;
    }

    /** 평가 완료(NotEvaluated 가 아닌) 건수. */
    public int evaluatedCount() {
        int n = 0;
        for (RuleResult r : results) {
            // Passed and Violated both count as evaluated, because a violated rule was still
            // judged.
            if (!(r.outcome() instanceof RuleOutcome.NotEvaluated)) {
                n++;
            }
        }
        return n;
    }

    /** 평가 불가 건수 — 검증 누락을 숨기지 않는다. */
    public int notEvaluatedCount() {
        int n = 0;
        for (RuleResult r : results) {
            if (r.outcome() instanceof RuleOutcome.NotEvaluated) {
                n++;
            }
        }
        return n;
    }
}
