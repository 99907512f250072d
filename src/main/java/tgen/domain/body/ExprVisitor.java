/*
 * Declares one visit method per expression record, and each record's accept calls exactly its own
 * method here. Adding a record kind means adding a method and updating every implementation.
 */
package tgen.domain.body;

/**
 * {@link ExprNode} 방문자 — VO에 행동을 넣지 않고 처리를 밖에서 확장하는 장치.
 */
public interface ExprVisitor<R> {

    R visitLiteral(LiteralExpr node);

    R visitName(NameExpr node);

    R visitFieldAccess(FieldAccessExpr node);

    R visitMethodCall(MethodCallExpr node);

    R visitBinary(BinaryExpr node);

    R visitUnary(UnaryExpr node);

    R visitConditional(ConditionalExpr node);

    R visitInstanceOf(InstanceOfExpr node);

    R visitAssign(AssignExpr node);

    R visitCast(CastExpr node);

    R visitNew(NewExpr node);

    R visitArrayAccess(ArrayAccessExpr node);

    R visitArrayInit(ArrayInitExpr node);

    R visitSwitch(SwitchExpr node);

    R visitLambda(LambdaExpr node);

    /**
     * The interface offers no default methods, so every implementation must also decide what to
     * return for opaque nodes.
     */
    R visitOpaque(OpaqueExpr node);
}
