/*
 * Expression node for indexing an array. The array and index subexpressions are both required, the
 * shared fields go through ExprNodes.checkCommon, and accept routes the node to visitArrayAccess.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/** 배열 첨자 접근 {@code array[index]}. */
public record ArrayAccessExpr(int seq, SourceLocation location, String sourceText, Outcome<TypeRef> staticType,
        ExprNode array, ExprNode index) implements ExprNode {

    public ArrayAccessExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (array == null || index == null) {
            throw new IllegalArgumentException("array·index 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitArrayAccess(this);
    }
}
