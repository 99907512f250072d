/*
 * Ternary node holding a condition and both branch expressions, each required, visited via
 * visitConditional.
 */
package tgen.domain.output;

/**
 * 삼항 식 — {@code cond ? whenTrue : whenFalse}.
 *
 * @param cond      조건 식 (non-null)
 * @param whenTrue  참일 때 식 (non-null)
 * @param whenFalse 거짓일 때 식 (non-null)
 */
public record ConditionalExpr(Expr cond, Expr whenTrue, Expr whenFalse) implements Expr {

    /**
     * Checks run in the order cond, whenTrue, whenFalse, so the first null in that order decides
     * the message. No type agreement between the branches is checked.
     */
    public ConditionalExpr {
        if (cond == null) {
            throw new IllegalArgumentException("cond 는 null 일 수 없다");
        }
        if (whenTrue == null) {
            throw new IllegalArgumentException("whenTrue 는 null 일 수 없다");
        }
        if (whenFalse == null) {
            throw new IllegalArgumentException("whenFalse 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitConditional(this);
    }
}
