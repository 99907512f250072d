/*
 * Holds an expression that could not be interpreted, keeping its source text and a diagnostic.
 * Construction fails unless the common fields pass ExprNodes.checkCommon and a diagnostic is
 * given, and accept routes the node to visitOpaque.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/**
 * 해석하지 못한 표현식의 탈출구. 원문({@code sourceText})과 진단({@code why})을 남긴다.
 */
public record OpaqueExpr(int seq, SourceLocation location, String sourceText,
                         Outcome<TypeRef> staticType,
                         Diagnostic why) implements ExprNode {
    public OpaqueExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (why == null) {
            throw new IllegalArgumentException("why(진단) 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitOpaque(this);
    }
}
