/*
 * Represents a unary operation as an operator from UnaryOp applied to one operand expression.
 * After the common checks it rejects a null operator or operand, and accept dispatches to
 * visitUnary.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

public record UnaryExpr(int seq, SourceLocation location, String sourceText,
                        Outcome<TypeRef> staticType,
                        UnaryOp op, ExprNode operand) implements ExprNode {
    public UnaryExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (op == null) {
            throw new IllegalArgumentException("op 는 null 일 수 없다");
        }
        if (operand == null) {
            throw new IllegalArgumentException("operand 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitUnary(this);
    }
}
