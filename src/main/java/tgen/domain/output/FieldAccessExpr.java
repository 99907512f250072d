/*
 * Field access node with a required receiver expression and a non-empty field name, dispatched to
 * visitFieldAccess.
 */
package tgen.domain.output;

/**
 * 필드 접근 식 — {@code target.name}.
 *
 * @param target 수신자 식 (non-null)
 * @param name   필드 이름 (non-null, 비어 있지 않음)
 */
public record FieldAccessExpr(Expr target, String name) implements Expr {

    public FieldAccessExpr {
        if (target == null) {
            throw new IllegalArgumentException("target 은 null 일 수 없다");
        }
        // The name is only checked for emptiness; its characters aren't validated as a Java
        // identifier.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitFieldAccess(this);
    }
}
