/*
 * Expression node for the ternary operator. The condition and both branches are required beyond
 * ExprNodes.checkCommon, and accept routes to visitConditional.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/**
 * 삼항 조건식. {@code condition ? whenTrue : whenFalse}.
 */
public record ConditionalExpr(int seq, SourceLocation location, String sourceText, Outcome<TypeRef> staticType,
        ExprNode condition, ExprNode whenTrue, ExprNode whenFalse) implements ExprNode {

    public ConditionalExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (condition == null || whenTrue == null || whenFalse == null) {
            throw new IllegalArgumentException("condition·whenTrue·whenFalse 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitConditional(this);
    }
}
