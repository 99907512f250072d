/*
 * Immutable bundle returned by the synthesizer: the plan outcome, the per-case ledger rows, the
 * exclusion records, the diagnostics and the assembled BranchLedger. Every component must be
 * non-null.
 */
package tgen.algo.synth;

import java.util.List;

import tgen.domain.branch.BranchCaseEntry;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.plan.TestClassPlan;
import tgen.domain.report.BranchLedger;
import tgen.domain.report.ExclusionRecord;

/**
 * 합성기 산출(불변). 계획 결과와 장부·제외사유·진단을 한 덩어리로 돌려보내는 봉투다.
 *
 * <p>목록들은 불변 복사로 보관한다.
 */
public record SynthesisResult(
        Outcome<TestClassPlan> plan,
        List<BranchCaseEntry> ledger,      // 케이스 사실(불변 복사)
        List<ExclusionRecord> exclusions,  // 제외 사유
        List<Diagnostic> diagnostics,
        BranchLedger conservation) {

    public SynthesisResult {
        if (plan == null) {
            throw new IllegalArgumentException("plan 은 null 일 수 없다");
        }
        if (ledger == null || exclusions == null || diagnostics == null) {
            throw new IllegalArgumentException("목록은 null 일 수 없다");
        }
        if (conservation == null) {
            throw new IllegalArgumentException("conservation 은 null 일 수 없다");
        }
        // List.copyOf rejects null elements with NullPointerException, so a list holding a null
        // fails here instead of with the IllegalArgumentException used above. Later changes to the
        // caller's lists do not reach the result.
        ledger = List.copyOf(ledger);
        exclusions = List.copyOf(exclusions);
        diagnostics = List.copyOf(diagnostics);
    }
}
