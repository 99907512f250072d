/*
 * Pairs a branch-analysis state with its text reasons. Both are required; the reason list may be
 * empty but may not hold nulls, and it is stored as an immutable copy.
 */
package tgen.domain.plan;

import java.util.List;

import tgen.domain.branch.BranchAnalysisState;

/** 분기 분석의 한계/저신뢰를 숨기지 않고 표시한다. */
public record BranchAnalysisNote(BranchAnalysisState state, List<String> reasons) {
    public BranchAnalysisNote {
        if (state == null) throw new IllegalArgumentException("state 는 null 일 수 없다");
        if (reasons == null) throw new IllegalArgumentException("reasons 는 null 일 수 없다(없으면 빈 목록)");
        for (String r : reasons) if (r == null) throw new IllegalArgumentException("reasons 에 null 원소가 있다");
        reasons = List.copyOf(reasons);
    }
}
