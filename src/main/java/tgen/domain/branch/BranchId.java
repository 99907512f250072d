/*
 * Identifies a branch point by its owner and a declaration sequence, and gives ids an order for
 * sorting.
 */
package tgen.domain.branch;

/**
 * 브랜치 포인트 식별자. owner 내 선언 순 sequence(1-base).
 *
 * <p>불변식:
 * <ol>
 *   <li>owner 가 null 이면 안 된다</li>
 *   <li>sequence 는 1 이상이어야 한다(선언 순 1-base)</li>
 * </ol>
 */
public record BranchId(BranchOwner owner, int sequence) implements Comparable<BranchId> {

    public BranchId {
        if (owner == null) throw new IllegalArgumentException("owner 는 null 일 수 없다");
        if (sequence < 1) {
            throw new IllegalArgumentException(
                    "sequence 는 1 이상이어야 한다(선언 순, 1부터): " + sequence);
        }
    }

    // 동일 owner 내에서는 sequence 순. 다른 owner 가 섞이면 owner 의 문자열 표현으로 비교한다.
    @Override
    public int compareTo(BranchId other) {
        if (other == null) throw new IllegalArgumentException("other 는 null 일 수 없다");
        // Owners are compared by record equality. Two ids of one owner with sequences 2 and 10
        // give a negative result, because numbers are compared rather than text.
        if (this.owner.equals(other.owner)) {
            return Integer.compare(this.sequence, other.sequence);
        }
        // The sequence plays no part here. An id with sequence 1 can sort after one with sequence
        // 9 if its owner's string is greater.
        return this.owner.toString().compareTo(other.owner.toString());
    }
}
