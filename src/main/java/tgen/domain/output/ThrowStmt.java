/*
 * Models a throw statement with one required expression; a null value throws at construction.
 */
package tgen.domain.output;

/**
 * throw 문 — {@code throw <expr>;}.
 */
public record ThrowStmt(Expr value) implements Stmt {
    public ThrowStmt {
        if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다");
    }
    @Override public <R> R accept(StmtVisitor<R> v) { return v.visitThrow(this); }
}
