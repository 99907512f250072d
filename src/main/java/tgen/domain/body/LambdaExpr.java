/*
 * Keeps a lambda as an opaque expression that stores only the common fields. Its parameters and
 * body exist only inside sourceText, and visitors reach it through visitLambda.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/**
 * 람다 표현식 노드 — 생김새는 {@code sourceText}로만 나른다.
 */
public record LambdaExpr(
        int seq,
        SourceLocation location,
        String sourceText,
        Outcome<TypeRef> staticType
) implements ExprNode {

    public LambdaExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitLambda(this);
    }
}
