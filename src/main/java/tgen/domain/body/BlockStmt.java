/*
 * Statement node for a braced block. Unlike the expression nodes, it validates its own fields: seq
 * must be zero or more and location is required. statements may be empty but must not contain null
 * entries, and the list is stored as an unmodifiable copy. accept routes to visitBlock.
 */
package tgen.domain.body;

import java.util.List;

import tgen.domain.common.SourceLocation;

/**
 * 블록. {@code { statements }}.
 */
public record BlockStmt(int seq, SourceLocation location, List<StmtNode> statements) implements StmtNode {

    public BlockStmt {
        if (seq < 0) {
            throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        if (statements == null) {
            throw new IllegalArgumentException("statements 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (StmtNode s : statements) {
            if (s == null) {
                throw new IllegalArgumentException("statements 에 null 원소가 있다");
            }
        }
        statements = List.copyOf(statements);
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitBlock(this);
    }
}
