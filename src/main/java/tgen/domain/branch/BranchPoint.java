/*
 * Represents one branch point. It holds the point's identity and owner, kind, condition, path
 * constraints, source location, confidence, label, its arms as BranchCase values, and an optional
 * chain grouping. A point is the element type of the branch list in BranchAnalysis. The cases it
 * holds are not checked against the point, so a case whose id names a different point is still
 * accepted.
 */
package tgen.domain.branch;

import java.util.List;
import java.util.Optional;

import tgen.domain.common.SourceLocation;

/**
 * 하나의 분기 지점. id 는 BranchId(sequence 순번)이다.
 *
 * <p>pathConstraints 는 이 지점으로 도달하기까지의 PathConstraint 이다.
 * chainId 는 if/else-if 체인 그룹핑 ID 이다(없으면 Optional.empty()).
 * cases 는 이 지점의 arm 집합이다.
 *
 * <p>불변식:
 * <ol>
 *   <li>id 와 owner 가 null 이면 안 되고, id.owner 는 owner 와 같아야 한다</li>
 *   <li>pathConstraints 는 null 이 아니며 불변 사본으로 저장한다</li>
 *   <li>chainId 는 null 이 아니다</li>
 *   <li>cases 는 null 이면 안 된다(없으면 빈 목록)</li>
 * </ol>
 */
public record BranchPoint(
        BranchId id,
        BranchOwner owner,
        BranchKind kind,
        Condition condition,
        List<PathConstraint> pathConstraints,
        SourceLocation location,
        Confidence confidence,
        String label,
        List<BranchCase> cases,
        Optional<Integer> chainId) {

    public BranchPoint {
        if (id == null) {
            throw new IllegalArgumentException("id 는 null 일 수 없다");
        }
        if (owner == null) {
            throw new IllegalArgumentException("owner 는 null 일 수 없다");
        }
        // The owner is stored both inside id and directly, and this check keeps the two equal by
        // record equality. For example, an id built for method A paired with owner method B
        // throws.
        if (!id.owner().equals(owner)) {
            throw new IllegalArgumentException("id.owner 는 owner 와 같아야 한다");
        }
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (condition == null) {
            throw new IllegalArgumentException("condition 은 null 일 수 없다");
        }
        if (pathConstraints == null) {
            throw new IllegalArgumentException("pathConstraints 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Null elements are rejected before the copy below, so they fail with
        // IllegalArgumentException.
        for (var c : pathConstraints) {
            if (c == null) throw new IllegalArgumentException("pathConstraints 에 null 원소가 있다");
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        if (confidence == null) {
            throw new IllegalArgumentException("confidence 는 null 일 수 없다");
        }
        if (label == null) {
            throw new IllegalArgumentException("label 은 null 일 수 없다");
        }
        if (cases == null) {
            throw new IllegalArgumentException("cases 는 null 일 수 없다(없으면 빈 목록)");
        }
        // The cases elements are also checked for null, and the list is frozen by copying in the
        // same way as pathConstraints.
        for (var c : cases) {
            if (c == null) throw new IllegalArgumentException("cases 에 null 원소가 있다");
        }
        // A present chainId is not range-checked, so any integer is accepted, including zero or a
        // negative value.
        if (chainId == null) {
            throw new IllegalArgumentException("chainId 는 null 일 수 없다(없으면 Optional.empty())");
        }
        // Both copies are made only after all validation succeeds.
        pathConstraints = List.copyOf(pathConstraints);
        cases = List.copyOf(cases);
    }
}
