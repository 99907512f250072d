/*
 * Builds the record for one owner's branch analysis: the branch points wrapped in Analyzed, counts
 * of opaque conditions and of conditions unreachable by input, parameter usages, a census check,
 * out-of-scope records and an optional count of unanalyzed controls. The constructor checks the
 * fields in declaration order and throws IllegalArgumentException at the first bad one, so no
 * partly valid record can exist.
 */
package tgen.domain.branch;

import java.util.List;
import java.util.Optional;

import tgen.domain.common.Analyzed;

/**
 * 한 owner 에 대한 브랜치 분석 결과.
 *
 * <p>목록 필드는 null 이 아니어야 하며 불변 사본으로 저장한다.
 */
public record BranchAnalysis(
        BranchOwner owner,
        Analyzed<List<BranchPoint>> branches,
        int opaqueConditionCount,
        int unreachableByInputCount,
        List<ParameterUsage> parameterUsages,
        CensusCheck census,
        List<OutOfScopeRecord> outOfScope,
        Optional<Integer> unanalyzedControlCount) {

    public BranchAnalysis {
        if (owner == null) throw new IllegalArgumentException("owner 는 null 일 수 없다");
        if (branches == null) throw new IllegalArgumentException("branches 는 null 일 수 없다");
        // Zero is a valid count; only negative values are refused.
        if (opaqueConditionCount < 0) {
            throw new IllegalArgumentException("opaqueConditionCount 는 0 이상이어야 한다: " + opaqueConditionCount);
        }
        if (unreachableByInputCount < 0) {
            throw new IllegalArgumentException(
                    "unreachableByInputCount 는 0 이상이어야 한다: " + unreachableByInputCount);
        }
        if (parameterUsages == null) {
            throw new IllegalArgumentException("parameterUsages 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Elements are checked one by one so that a null element fails with the same
        // IllegalArgumentException as the other checks, and not with the NullPointerException that
        // List.copyOf would raise.
        for (var u : parameterUsages) {
            if (u == null) throw new IllegalArgumentException("parameterUsages 에 null 원소가 있다");
        }
        if (census == null) throw new IllegalArgumentException("census 는 null 일 수 없다");
        if (outOfScope == null) {
            throw new IllegalArgumentException("outOfScope 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (var r : outOfScope) {
            if (r == null) throw new IllegalArgumentException("outOfScope 에 null 원소가 있다");
        }
        // Empty means no count was produced. A present value follows the same zero-or-more rule as
        // the two int counters, so Optional.of(0) is accepted.
        if (unanalyzedControlCount == null) {
            throw new IllegalArgumentException(
                    "unanalyzedControlCount 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (unanalyzedControlCount.isPresent() && unanalyzedControlCount.get() < 0) {
            throw new IllegalArgumentException(
                    "unanalyzedControlCount 는 0 이상이어야 한다: " + unanalyzedControlCount.get());
        }
        // Copies are taken only after every check has passed.
        parameterUsages = List.copyOf(parameterUsages);
        outOfScope = List.copyOf(outOfScope);
    }
}
