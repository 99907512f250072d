/*
 * Models a local variable declaration with a type, a name, an optional initializer and a final
 * flag.
 */
package tgen.domain.output;

import java.util.Optional;

import tgen.domain.code.TypeRef;

/**
 * 지역 변수 선언. 초기값이 없으면 {@code init}은 {@code Optional.empty()}다.
 */
public record LocalDeclStmt(TypeRef type, String name, Optional<Expr> init, boolean isFinal) implements Stmt {
    public LocalDeclStmt {
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        // An absent initializer must be Optional.empty(), and the name is only checked for being
        // non-empty, not for being a valid identifier.
        if (init == null) throw new IllegalArgumentException("init 은 null 일 수 없다(없으면 Optional.empty())");
    }
    @Override public <R> R accept(StmtVisitor<R> v) { return v.visitLocalDecl(this); }
}
