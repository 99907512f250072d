/*
 * Models an anonymous class creation expression as a type plus its method declarations, dispatched
 * to ExprVisitor.visitAnonymousClass.
 */
package tgen.domain.output;

import java.util.List;

import tgen.domain.code.TypeRef;

/**
 * 익명 내부 클래스 — {@code new Type() { ...method bodies... }}.
 *
 * <p>익명 클래스 본문은 반드시 메소드 정의를 포함하므로 {@code methods}는 비어 있을 수 없다.
 *
 * @param type    구현(혹은 상속)하는 타입
 * @param methods 익명 본문 메소드들 (최소 1개)
 */
public record AnonymousClassExpr(TypeRef type, List<MethodDecl> methods) implements Expr {

    public AnonymousClassExpr {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        // An empty list is rejected here, so an anonymous body with no methods cannot be
        // represented.
        if (methods == null || methods.isEmpty()) {
            throw new IllegalArgumentException("methods 는 null·빈 목록일 수 없다(익명 본문은 메소드를 가진다)");
        }
        for (MethodDecl m : methods) {
            if (m == null) {
                throw new IllegalArgumentException("methods 에 null 원소가 있다");
            }
        }
        // The copy happens after the element check, so nulls surface as IllegalArgumentException
        // rather than from List.copyOf.
        methods = List.copyOf(methods);
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitAnonymousClass(this);
    }
}
