/*
 * Models object creation with constructor arguments and an optional outer receiver for inner-class
 * creation.
 */
package tgen.domain.output;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.TypeRef;

/**
 * 인스턴스 생성 — {@code new T(args)}.
 *
 * <p>{@code outer}는 내부 클래스 생성의 수신자({@code outer.new Inner()}의 {@code outer})이고,
 * 없으면 {@code Optional.empty()}다.
 */
public record NewExpr(TypeRef type, List<Expr> args, Optional<Expr> outer) implements Expr {
    public NewExpr {
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (args == null) throw new IllegalArgumentException("args 는 null 일 수 없다(없으면 빈 목록)");
        for (Expr a : args) if (a == null) throw new IllegalArgumentException("args 에 null 원소가 있다");
        // outer is Optional.empty() for an ordinary new; when present, it is the expression before
        // .new, as in outer.new Inner().
        if (outer == null) throw new IllegalArgumentException("outer 는 null 일 수 없다(없으면 Optional.empty())");
        // Only args is copied, while type and outer are kept as given.
        args = List.copyOf(args);
    }
    @Override public <R> R accept(ExprVisitor<R> v) { return v.visitNew(this); }
}
