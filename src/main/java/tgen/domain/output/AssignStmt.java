/*
 * Statement node for assignment: target and value are both required expressions, and accept routes
 * to visitAssign.
 */
package tgen.domain.output;

/**
 * 대입 문 — {@code target = value}.
 *
 * @param target 대입 대상 식 (non-null)
 * @param value  대입할 값 식 (non-null)
 */
public record AssignStmt(Expr target, Expr value) implements Stmt {

    /**
     * Target is any Expr; nothing here limits it to names, fields or array elements.
     */
    public AssignStmt {
        if (target == null) {
            throw new IllegalArgumentException("target 은 null 일 수 없다");
        }
        if (value == null) {
            throw new IllegalArgumentException("value 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitAssign(this);
    }
}
