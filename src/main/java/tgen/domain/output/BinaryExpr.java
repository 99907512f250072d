/*
 * Binary expression node holding an operator and two operand expressions, all required; visitors
 * receive it through visitBinary.
 */
package tgen.domain.output;

/**
 * 이항 식 — {@code left op right}.
 *
 * @param op    연산자 (non-null)
 * @param left  좌변 식 (non-null)
 * @param right 우변 식 (non-null)
 */
public record BinaryExpr(BinOp op, Expr left, Expr right) implements Expr {

    /**
     * Nesting of BinaryExpr trees is carried by structure alone; no precedence or parenthesis data
     * is stored here.
     */
    public BinaryExpr {
        if (op == null) {
            throw new IllegalArgumentException("op 는 null 일 수 없다");
        }
        if (left == null) {
            throw new IllegalArgumentException("left 는 null 일 수 없다");
        }
        if (right == null) {
            throw new IllegalArgumentException("right 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitBinary(this);
    }
}
