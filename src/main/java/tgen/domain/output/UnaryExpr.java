/*
 * A unary expression node of the output IR. A null operator or operand is rejected, and accept
 * dispatches to visitUnary.
 */
package tgen.domain.output;

/** 단항 연산식. {@code prefix} 가 true 면 {@code op operand}, false 면 {@code operand op}(후위). */
public record UnaryExpr(UnOp op, Expr operand, boolean prefix) implements Expr {
    public UnaryExpr {
        if (op == null) throw new IllegalArgumentException("op 는 null 일 수 없다");
        if (operand == null) throw new IllegalArgumentException("operand 는 null 일 수 없다");
    }
    @Override public <R> R accept(ExprVisitor<R> visitor) { return visitor.visitUnary(this); }
}
