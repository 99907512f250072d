/*
 * Class literal node wrapping a single required TypeRef, dispatched through visitClassLiteral.
 */
package tgen.domain.output;

import tgen.domain.code.TypeRef;

/**
 * Class 리터럴 — {@code Type.class}.
 *
 * @param type 클래스 리터럴의 대상 타입 (non-null) — 예: {@code Class}, {@code Long}, {@code List}
 */
public record ClassLiteral(TypeRef type) implements Expr {

    /**
     * Only null is rejected; any TypeRef is accepted as the literal's target.
     */
    public ClassLiteral {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitClassLiteral(this);
    }
}
