/*
 * Closed root of the expression tree. Each permitted record's accept calls its own ExprVisitor
 * method, so the permits list and the visitor must change together when a node kind is added.
 */
package tgen.domain.output;

import java.util.Optional;

/**
 * 식 노드의 닫힌 합타입 — 17개 구체 식이 정확히 이 인터페이스를 구현한다.
 */
public sealed interface Expr
        permits LiteralExpr, NameRef, QualifiedRef, FieldAccessExpr, NewExpr, NewArrayExpr,
                ArrayInitExpr, ArrayAccessExpr, CallExpr, CastExpr, BinaryExpr, UnaryExpr,
                ConditionalExpr, ClassLiteral, NullLiteral, AnonymousClassExpr, LambdaExprModel {

    /** Visitor 위임. */
    <R> R accept(ExprVisitor<R> visitor);

    /**
     * 이 식 노드가 필요로 하는 Java 문법 기능 태그를 반환한다 — 기본은 {@link Optional#empty()}.
     *
     * <p>특정 문법 기능이 필요한 구체 식만 이를 오버라이드한다.
     */
    default Optional<SyntaxFeature> syntaxFeature() {
        // An empty result means the node itself asks for no specific syntax feature.
        return Optional.empty();
    }
}
