/*
 * Componentless statement: all instances are equal, and each dispatches to visitBlankLine.
 */
package tgen.domain.output;

/**
 * 빈 줄 — 출력 서식(블록 단위 간격)용.
 */
public record BlankLine() implements Stmt {

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitBlankLine(this);
    }
}
