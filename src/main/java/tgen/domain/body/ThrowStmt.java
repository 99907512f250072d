/*
 * Represents a throw statement whose thrown value is an ExprNode. The constructor requires a
 * non-negative seq, a location and that expression, and accept calls visitThrow.
 */
package tgen.domain.body;

import tgen.domain.common.SourceLocation;

/** throw 문. */
public record ThrowStmt(int seq, SourceLocation location,
                        ExprNode exception) implements StmtNode {
    public ThrowStmt {
        if (seq < 0) {
            throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        if (exception == null) {
            throw new IllegalArgumentException("exception 은 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitThrow(this);
    }
}
