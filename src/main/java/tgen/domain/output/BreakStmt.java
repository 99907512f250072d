/*
 * Componentless statement: every instance is equal, and each dispatches to visitBreak.
 */
package tgen.domain.output;

/**
 * 루프 탈출 문 — {@code break;}.
 */
public record BreakStmt() implements Stmt {

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitBreak(this);
    }
}
