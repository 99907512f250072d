/*
 * Statement wrapper that places one CommentLine in a statement list and dispatches to
 * visitComment. The wrapped line must be non-null.
 */
package tgen.domain.output;

/**
 * 문장 위치에 박히는 주석 — {@link CommentLine}을 감싼다.
 *
 * @param comment 감싸는 주석 (non-null)
 */
public record CommentStmt(CommentLine comment) implements Stmt {

    public CommentStmt {
        if (comment == null) {
            throw new IllegalArgumentException("comment 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitComment(this);
    }
}
