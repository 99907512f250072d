/*
 * Expression node for an assignment, holding the target, an AssignOp and the value. All three are
 * required on top of the shared ExprNodes.checkCommon checks, and accept routes to visitAssign.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/**
 * 대입식. {@code target op value}.
 */
public record AssignExpr(int seq, SourceLocation location, String sourceText, Outcome<TypeRef> staticType,
        ExprNode target, AssignOp op, ExprNode value) implements ExprNode {

    public AssignExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (target == null) {
            throw new IllegalArgumentException("target 은 null 일 수 없다");
        }
        if (op == null) {
            throw new IllegalArgumentException("op 는 null 일 수 없다");
        }
        if (value == null) {
            throw new IllegalArgumentException("value 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitAssign(this);
    }
}
