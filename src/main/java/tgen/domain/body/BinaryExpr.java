/*
 * Expression node for a binary operation. The op and both operands must be non-null beyond the
 * ExprNodes.checkCommon checks, and accept routes to visitBinary. left and right are kept in
 * source order, which matters for non-commutative operators.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/**
 * 이항 연산식. {@code left op right}.
 */
public record BinaryExpr(int seq, SourceLocation location, String sourceText, Outcome<TypeRef> staticType, BinaryOp op,
        ExprNode left, ExprNode right) implements ExprNode {

    public BinaryExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (op == null) {
            throw new IllegalArgumentException("op 는 null 일 수 없다");
        }
        if (left == null || right == null) {
            throw new IllegalArgumentException("left·right 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitBinary(this);
    }
}
