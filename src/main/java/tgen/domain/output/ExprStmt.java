/*
 * Lets any Expr stand as a statement; the expression is required, and dispatch goes through
 * visitExpr.
 */
package tgen.domain.output;

/**
 * 식 문장 — 식을 감싸는 문장.
 *
 * @param expr 감싸는 식 (non-null)
 */
public record ExprStmt(Expr expr) implements Stmt {

    public ExprStmt {
        if (expr == null) {
            throw new IllegalArgumentException("expr 은 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitExpr(this);
    }
}
