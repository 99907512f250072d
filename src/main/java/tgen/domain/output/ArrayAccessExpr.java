/*
 * Represents indexing one expression by another; both operands are required, and the node hands
 * itself to visitArrayAccess.
 */
package tgen.domain.output;

/**
 * 배열 원소 접근 — {@code array[index]}.
 *
 * @param array 배열 표현식 (non-null)
 * @param index 첨자 표현식 (non-null)
 */
public record ArrayAccessExpr(Expr array, Expr index) implements Expr {

    /**
     * Nothing ties index to an integer type; any Expr is accepted.
     */
    public ArrayAccessExpr {
        if (array == null) {
            throw new IllegalArgumentException("array 는 null 일 수 없다");
        }
        if (index == null) {
            throw new IllegalArgumentException("index 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitArrayAccess(this);
    }
}
