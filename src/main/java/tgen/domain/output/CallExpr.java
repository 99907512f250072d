/*
 * Method call node made of an optional receiver, a required name, argument expressions and
 * explicit type arguments. The constructor rejects null wrappers and null entries, then stores
 * immutable copies of both lists. accept hands the node to visitCall.
 */
package tgen.domain.output;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.TypeRef;

/**
 * 메소드 호출 식 — {@code target.name(args)} 또는, 수신자가 없으면 {@code name(args)}.
 *
 * @param target   수신자 식 (empty = 무수신 호출)
 * @param name     메소드 이름 (non-null, 비어 있지 않음)
 * @param args     인자 식 목록 (non-null, 빈 리스트 허용, 원소 non-null)
 * @param typeArgs 명시적 타입 인자 목록 (non-null, 빈 리스트 허용, 원소 non-null)
 */
public record CallExpr(Optional<Expr> target, String name,
                       List<Expr> args, List<TypeRef> typeArgs) implements Expr {

    public CallExpr {
        // The Optional itself must be non-null. An unqualified call uses Optional.empty(); for
        // example, an empty target with name foo stands for foo(args).
        if (target == null) {
            throw new IllegalArgumentException("target 은 null 일 수 없다(수신자 없으면 Optional.empty())");
        }
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        }
        if (args == null) {
            throw new IllegalArgumentException("args 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (Expr a : args) {
            if (a == null) {
                throw new IllegalArgumentException("args 에 null 원소가 있다");
            }
        }
        if (typeArgs == null) {
            throw new IllegalArgumentException("typeArgs 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Type arguments are checked after args, so a call with bad entries in both lists reports
        // the args problem first.
        for (TypeRef t : typeArgs) {
            if (t == null) {
                throw new IllegalArgumentException("typeArgs 에 null 원소가 있다");
            }
        }
        args = List.copyOf(args);
        typeArgs = List.copyOf(typeArgs);
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitCall(this);
    }
}
