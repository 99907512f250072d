/*
 * Expression node for an explicit cast. The target TypeRef is kept separately from staticType,
 * type and operand are required beyond ExprNodes.checkCommon, and accept routes to visitCast.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/**
 * 명시적 캐스트. {@code (Type) operand}. 결과 타입은 캐스트 대상 타입이다.
 */
public record CastExpr(int seq, SourceLocation location, String sourceText, Outcome<TypeRef> staticType, TypeRef type,
        ExprNode operand) implements ExprNode {

    public CastExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        if (operand == null) {
            throw new IllegalArgumentException("operand 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitCast(this);
    }
}
