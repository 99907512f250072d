/*
 * Cast node pairing a target TypeRef with the operand expression; both are required, and it is
 * dispatched via visitCast.
 */
package tgen.domain.output;

import tgen.domain.code.TypeRef;

/**
 * 타입 캐스트 — {@code (type) expr}.
 *
 * @param type 캐스트 대상 타입 (non-null)
 * @param expr 피연산자 식 (non-null)
 */
public record CastExpr(TypeRef type, Expr expr) implements Expr {

    /**
     * No compatibility check between the type and the operand is made at construction.
     */
    public CastExpr {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        if (expr == null) {
            throw new IllegalArgumentException("expr 은 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitCast(this);
    }
}
