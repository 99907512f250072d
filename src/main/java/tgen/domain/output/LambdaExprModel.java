/*
 * Models a parameterless lambda whose body is a list of statements, validated and copied once at
 * construction.
 */
package tgen.domain.output;

import java.util.List;
import java.util.Optional;

/**
 * 람다 — {@code () -> { stmt; }}. 매개변수는 없고 본문 문장 목록만 든다.
 */
public record LambdaExprModel(List<Stmt> body) implements Expr {
    public LambdaExprModel {
        if (body == null) throw new IllegalArgumentException("body 는 null 일 수 없다(없으면 빈 목록)");
        for (Stmt s : body) if (s == null) throw new IllegalArgumentException("body 에 null 원소가 있다");
        // An empty body is allowed and stays empty, and because the copy is unmodifiable, visitors
        // reading body cannot alter it.
        body = List.copyOf(body);
    }
    /** 람다는 {@link SyntaxFeature#LAMBDA} 문법을 요구한다. */
    @Override public Optional<SyntaxFeature> syntaxFeature() { return Optional.of(SyntaxFeature.LAMBDA); }
    @Override public <R> R accept(ExprVisitor<R> v) { return v.visitLambda(this); }
}
