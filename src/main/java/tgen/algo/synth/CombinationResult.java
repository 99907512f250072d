/*
 * Carries the result of turning branch arms into drafts. It holds the drafts, the arms left for
 * placeholder names, the arms judged unreachable, the diagnostics and the number of cases that
 * were cut.
 */
package tgen.algo.synth;

import java.util.List;

import tgen.domain.branch.BranchCase;
import tgen.domain.common.Diagnostic;

/**
 * 분기 칸에서 사례 초안을 뽑은 결과 묶음 — 초안(사례 작업안) + 만들지 못한 분기 칸(자리표시 후보) +
 * 도달 불가 분기 칸 + 진단 + 잘라낸 사례 수. 목록은 생성자에서 불변으로 복사한다.
 */
public record CombinationResult(List<CasePlanDraft> drafts, List<BranchCase> placeholders,
                                List<BranchCase> infeasible, List<Diagnostic> diagnostics,
                                int truncatedExtras) {

  public CombinationResult(final List<CasePlanDraft> drafts, final List<BranchCase> placeholders,
                           final List<BranchCase> infeasible, final List<Diagnostic> diagnostics,
                           final int truncatedExtras) {
    if (drafts == null || placeholders == null || infeasible == null || diagnostics == null) {
      throw new IllegalArgumentException("목록은 null 일 수 없다");
    }
    // A count of cut cases cannot be negative; zero means nothing was cut.
    if (truncatedExtras < 0) {
      throw new IllegalArgumentException(
          "truncatedExtras 는 0 이상이어야 한다: " + truncatedExtras);
    }
    // List.copyOf returns unmodifiable lists and rejects null elements, so later changes to the
    // lists passed in do not reach the record.
    this.drafts = List.copyOf(drafts);
    this.placeholders = List.copyOf(placeholders);
    this.infeasible = List.copyOf(infeasible);
    this.diagnostics = List.copyOf(diagnostics);
    this.truncatedExtras = truncatedExtras;
  }
}
