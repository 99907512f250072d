/*
 * Pairs a constant value with its type as an expression node; Java null is kept out of this node.
 */
package tgen.domain.output;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.TypeRef;

/**
 * 리터럴 식 — 상수 값과 그 타입.
 *
 * <p>자바 {@code null}은 여기가 아니라 {@link NullLiteral}로 나타낸다.
 */
public record LiteralExpr(ConstantValue value, TypeRef type) implements Expr {
    public LiteralExpr {
        if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다(자바 null 은 NullLiteral)");
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
    }
    /**
     * Dispatches to visitLiteral, so each visitor handles literals in its own method.
     */
    @Override public <R> R accept(ExprVisitor<R> v) { return v.visitLiteral(this); }
}
