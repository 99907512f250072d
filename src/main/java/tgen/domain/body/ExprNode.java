/*
 * The contract every expression node meets: a sequence number, a source location and text, a
 * static type, and visitor dispatch through accept. Because the hierarchy is sealed to the sixteen
 * listed kinds, a pattern switch over ExprNode can cover every case without a default branch.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/**
 * 식 노드 최상위 타입.
 *
 * <p>{@code location}·{@code sourceText}는 진단용이다.</p>
 */
public sealed interface ExprNode permits
        LiteralExpr,
        NameExpr,
        FieldAccessExpr,
        MethodCallExpr,
        BinaryExpr,
        UnaryExpr,
        ConditionalExpr,
        InstanceOfExpr,
        AssignExpr,
        CastExpr,
        NewExpr,
        ArrayAccessExpr,
        ArrayInitExpr,
        SwitchExpr,
        LambdaExpr,
        OpaqueExpr {

    int seq();

    SourceLocation location();

    String sourceText();

    Outcome<TypeRef> staticType();

    <R> R accept(ExprVisitor<R> visitor);
}
