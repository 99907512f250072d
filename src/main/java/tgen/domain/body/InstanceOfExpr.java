/*
 * Captures operand instanceof type with an optional pattern binding name. It is checked like the
 * other expression nodes and routed to visitInstanceOf.
 */
package tgen.domain.body;

import java.util.Optional;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/** instanceof 표현식 노드 — 타입 패턴을 쓰면 {@code patternVariable} 이 있다. */
public record InstanceOfExpr(
        int seq,
        SourceLocation location,
        String sourceText,
        Outcome<TypeRef> staticType,
        ExprNode operand,
        TypeRef type,
        Optional<String> patternVariable
) implements ExprNode {

    /**
     * patternVariable must be a non-null Optional, but a present string is not checked for
     * emptiness, unlike the name fields on other nodes. staticType is checked only for presence,
     * not for being boolean.
     */
    public InstanceOfExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (operand == null) throw new IllegalArgumentException("operand 는 null 일 수 없다");
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (patternVariable == null) {
            throw new IllegalArgumentException("patternVariable 은 null 일 수 없다(없으면 Optional.empty())");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitInstanceOf(this);
    }
}
