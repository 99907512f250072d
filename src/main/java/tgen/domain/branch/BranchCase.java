/*
 * Models one arm of a branch point. It holds the arm's id, arm kind and label, an optional single
 * condition, the partial entry assignments and reach constraints, a Tri feasibility, two flags,
 * and the computed entry result as an Outcome. The constructor only validates and freezes these
 * values. It does not compare the atom with the arm, and it does not compare the id with any
 * point.
 */
package tgen.domain.branch;

import java.util.List;
import java.util.Optional;

import tgen.domain.common.Outcome;
import tgen.domain.common.Tri;

/**
 * 브랜치 케이스. 한 분기 지점의 한 arm 에 대응한다.
 *
 * <p>atom 은 이 케이스가 판정하는 단일 조건이며, 없을 수 있다.
 *
 * <p>불변식:
 * <ol>
 *   <li>partialEntry 와 reach 는 null 이 아니며 null 원소가 없고, 불변 사본으로 저장한다.</li>
 *   <li>feasible 은 null 이 아니다.</li>
 *   <li>entry 는 null 이 아니다.</li>
 * </ol>
 */
public record BranchCase(
        BranchCaseId id,
        CaseArm arm,
        String label,
        Optional<AtomicCondition> atom,
        List<RequiredAssignment> partialEntry,
        List<PathConstraint> reach,
        boolean implicit,
        Tri feasible,
        boolean inlined,
        Outcome<List<RequiredAssignment>> entry) {

    public BranchCase {
        if (id == null) throw new IllegalArgumentException("id 는 null 일 수 없다");
        if (arm == null) throw new IllegalArgumentException("arm 은 null 일 수 없다");
        if (label == null) throw new IllegalArgumentException("label 은 null 일 수 없다");
        // An absent atom must be Optional.empty(), never null, so readers can map over it with no
        // null check.
        if (atom == null) throw new IllegalArgumentException("atom 은 null 일 수 없다(없으면 Optional.empty())");
        if (partialEntry == null) {
            throw new IllegalArgumentException("partialEntry 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Nulls inside a list are rejected here, before copying, so they fail with
        // IllegalArgumentException.
        for (var a : partialEntry) {
            if (a == null) throw new IllegalArgumentException("partialEntry 에 null 원소가 있다");
        }
        if (reach == null) {
            throw new IllegalArgumentException("reach 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (var c : reach) {
            if (c == null) throw new IllegalArgumentException("reach 에 null 원소가 있다");
        }
        // implicit and inlined are primitives and need no check. feasible and entry are references
        // and must be given even for an infeasible arm.
        if (feasible == null) {
            throw new IllegalArgumentException("feasible 은 null 일 수 없다");
        }
        if (entry == null) {
            throw new IllegalArgumentException("entry 는 null 일 수 없다");
        }
        // Because the copies are made after validation, later changes to the caller's lists cannot
        // reach this record.
        partialEntry = List.copyOf(partialEntry);
        reach = List.copyOf(reach);
    }
}
