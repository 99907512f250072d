/*
 * Double-dispatch interface for expressions. Each Expr record's accept calls exactly one of these
 * methods with itself, so a visitor returns one R per node. Sub-expressions are reached only when
 * the visitor itself calls accept on them.
 */
package tgen.domain.output;

/**
 * 식 노드의 Visitor.
 *
 * <p>17개 구체 식과 1:1 대응.
 *
 * @param <R> 방문 결과 타입
 */
public interface ExprVisitor<R> {
    R visitLiteral(LiteralExpr literal);

    R visitName(NameRef name);

    R visitQualifiedRef(QualifiedRef ref);

    R visitFieldAccess(FieldAccessExpr fieldAccess);

    R visitNew(NewExpr newExpr);

    R visitNewArray(NewArrayExpr newArray);

    R visitArrayInit(ArrayInitExpr arrayInit);

    R visitArrayAccess(ArrayAccessExpr arrayAccess);

    R visitCall(CallExpr call);

    R visitCast(CastExpr cast);

    R visitBinary(BinaryExpr binary);

    R visitUnary(UnaryExpr unary);

    R visitConditional(ConditionalExpr conditional);

    R visitClassLiteral(ClassLiteral classLiteral);

    R visitNull(NullLiteral nullLiteral);

    R visitAnonymousClass(AnonymousClassExpr anonymousClass);

    R visitLambda(LambdaExprModel lambda);
}
