/*
 * Models a return statement, where the optional value tells a return with an expression apart from
 * a bare return.
 */
package tgen.domain.output;

import java.util.Optional;

/**
 * return 문 — 값이 있으면 {@code return <expr>;}, 없으면 {@code return;}.
 */
public record ReturnStmt(Optional<Expr> value) implements Stmt {
    public ReturnStmt {
        if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다(없으면 Optional.empty())");
    }
    @Override public <R> R accept(StmtVisitor<R> v) { return v.visitReturn(this); }
}
