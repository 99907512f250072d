/*
 * Expression node for an array initializer: its element expressions plus an optional component
 * type. The element list may be empty but must not contain null entries, and it is stored as an
 * unmodifiable copy. An absent component type must be an empty Optional, never null. accept routes
 * to visitArrayInit.
 */
package tgen.domain.body;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/** 배열 초기자 {@code new int[]{1,2,3}} 또는 {@code {1,2,3}}. */
public record ArrayInitExpr(int seq, SourceLocation location, String sourceText, Outcome<TypeRef> staticType,
        List<ExprNode> elements, Optional<TypeRef> componentType) implements ExprNode {

    public ArrayInitExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (elements == null) {
            throw new IllegalArgumentException("elements 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (ExprNode e : elements) {
            if (e == null) {
                throw new IllegalArgumentException("elements 에 null 원소가 있다");
            }
        }
        if (componentType == null) {
            throw new IllegalArgumentException("componentType 은 null 일 수 없다(없으면 Optional.empty())");
        }
        elements = List.copyOf(elements);
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitArrayInit(this);
    }
}
