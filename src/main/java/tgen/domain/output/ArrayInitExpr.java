/*
 * Describes a brace-enclosed array initializer with its component type and element expressions.
 * Construction validates and freezes the list, and visiting goes through visitArrayInit.
 */
package tgen.domain.output;

import java.util.List;

import tgen.domain.code.TypeRef;

/**
 * 배열 초기화 리터럴 — {@code {e1, e2, ...}} (빈 목록이면 {@code {}}).
 *
 * @param component 원소 타입 (배열의 {@code []}를 벗긴 타입; 예: {@code Class[]} → {@code Class})
 * @param elements  원소 식 목록 (non-null, 빈 리스트 허용, 원소 non-null)
 */
public record ArrayInitExpr(TypeRef component, List<Expr> elements) implements Expr {

    public ArrayInitExpr {
        if (component == null) {
            throw new IllegalArgumentException("component 는 null 일 수 없다");
        }
        // An empty list is valid and stands for the {} initializer, so only null itself is
        // rejected.
        if (elements == null) {
            throw new IllegalArgumentException("elements 는 null 일 수 없다(빈 초기화면 빈 목록)");
        }
        for (Expr e : elements) {
            if (e == null) {
                throw new IllegalArgumentException("elements 에 null 원소가 있다");
            }
        }
        // Stored immutably, so a shared node can't gain elements after validation.
        elements = List.copyOf(elements);
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitArrayInit(this);
    }
}
