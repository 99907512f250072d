/*
 * Holds one constant as an expression. After the shared ExprNodes checks pass, the ConstantValue
 * must also be non-null, and visitors handle the node in visitLiteral.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/** 리터럴 노드 — 상수 하나를 값으로 쓴다. */
public record LiteralExpr(
        int seq,
        SourceLocation location,
        String sourceText,
        Outcome<TypeRef> staticType,
        ConstantValue value
) implements ExprNode {

    public LiteralExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다");
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitLiteral(this);
    }
}
