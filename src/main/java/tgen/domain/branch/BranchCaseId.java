/*
 * Identifies one case by its branch point, a non-negative sequence within that point and an
 * optional call-site ordinal.
 */
package tgen.domain.branch;

import java.util.Optional;

/**
 * 브랜치 케이스 식별자.
 *
 * <p>seq 는 분기 지점 내 케이스 순번, callOrdinal 은 선택적인 호출지점 순번이다.
 *
 * <p>불변식:
 * <ol>
 *   <li>point 가 null 이면 안 된다</li>
 *   <li>seq 는 0 이상이어야 한다</li>
 *   <li>callOrdinal 은 null 이 아니고, 있다면 0 이상이어야 한다</li>
 * </ol>
 */
public record BranchCaseId(BranchId point, int seq, Optional<Integer> callOrdinal) {

    /**
     * Record equality covers all three components. Two ids that differ only in callOrdinal, for
     * example empty versus 0, are distinct.
     */
    public BranchCaseId {
        if (point == null) throw new IllegalArgumentException("point 는 null 일 수 없다");
        if (seq < 0) throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        if (callOrdinal == null) {
            throw new IllegalArgumentException("callOrdinal 은 null 일 수 없다(없으면 Optional.empty())");
        }
        // Unlike BranchId.sequence, which starts at 1, seq and a present callOrdinal both accept
        // 0. An empty callOrdinal skips the range check.
        if (callOrdinal.isPresent() && callOrdinal.get() < 0) {
            throw new IllegalArgumentException("callOrdinal 은 0 이상이어야 한다: " + callOrdinal.get());
        }
    }
}
