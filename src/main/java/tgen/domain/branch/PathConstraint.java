/*
 * One requirement for reaching a branch: an atomic condition, whether it must hold or fail, and
 * the branch that imposed it.
 */
package tgen.domain.branch;

/**
 * 경로 제약 — 어느 분기에 닿으려면 만족해야 하는 원자 조건과 그 방향.
 *
 * @param condition 만족시켜야 하는 원자 조건.
 * @param requiredTruth 조건이 참이어야 하는가(false 면 거짓이어야 한다).
 * @param from 이 조건을 제공한 분기.
 */
public record PathConstraint(AtomicCondition condition, boolean requiredTruth, BranchId from) {
    /**
     * requiredTruth is a primitive, so only the two reference components need null checks.
     */
    public PathConstraint {
        if (condition == null) throw new IllegalArgumentException("condition 은 null 일 수 없다");
        if (from == null) throw new IllegalArgumentException("from 은 null 일 수 없다");
    }
}
