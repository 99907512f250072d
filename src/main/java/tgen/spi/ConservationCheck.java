/*
 * Holds a list of identity reports, each a named pair of non-negative sides with a flag that must
 * equal whether the sides match, and answers whether every report holds. Both records validate in
 * their compact constructors, so an existing instance is already consistent and allHold only reads
 * the stored flags.
 */
package tgen.spi;

import java.util.List;

/**
 * 항등식 검사 보고 모델.
 *
 * @param checks 항등식 보고들(빈 목록=검사할 항등식 없음. null 금지)
 */
public record ConservationCheck(List<Identity> checks) {

    public ConservationCheck {
        if (checks == null) {
            throw new IllegalArgumentException("checks 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (Identity c : checks) {
            if (c == null) {
                throw new IllegalArgumentException("checks 에 null 원소가 있다");
            }
        }
        // The null scan runs first, so a null element is reported as IllegalArgumentException
        // rather than the NullPointerException List.copyOf throws; the copy is unmodifiable and
        // detached from the caller's list.
        checks = List.copyOf(checks);
    }

    /** 항등식 1건(식 id + 좌변·우변 + 만족 여부). */
    public record Identity(String identity, int left, int right, boolean holds) {
        public Identity {
            if (identity == null || identity.isEmpty()) {
                throw new IllegalArgumentException("identity 는 비어 있을 수 없다");
            }
            if (left < 0 || right < 0) {
                throw new IllegalArgumentException("좌변·우변은 0 이상이어야 한다: " + left + ", " + right);
            }
            // Example: left=3, right=3 needs holds=true, while left=3, right=4 with holds=true is
            // rejected.
            if (holds != (left == right)) {
                throw new IllegalArgumentException(
                        "holds 는 좌변==우변 과 일치해야 한다: left=" + left + " right=" + right + " holds=" + holds);
            }
        }
    }

    /** 보고된 모든 항등식이 만족되는가. */
    public boolean allHold() {
        // An empty list returns true.
        for (Identity c : checks) {
            if (!c.holds()) {
                return false;
            }
        }
        return true;
    }
}
