/*
 * Represents a return statement, with an empty Optional standing for a bare return. The
 * constructor rejects a negative seq, a null location and a null Optional, and accept calls
 * visitReturn.
 */
package tgen.domain.body;

import java.util.Optional;

import tgen.domain.common.SourceLocation;

/** return 문. 값이 없으면 {@code value} 는 비어 있다. */
public record ReturnStmt(int seq, SourceLocation location,
                         Optional<ExprNode> value) implements StmtNode {
    public ReturnStmt {
        if (seq < 0) {
            throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        if (value == null) {
            throw new IllegalArgumentException("value 는 null 일 수 없다(없으면 Optional.empty())");
        }
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitReturn(this);
    }
}
