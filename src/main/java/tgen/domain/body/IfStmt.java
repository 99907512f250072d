/*
 * Models an if statement with a required condition and then branch and an optional else branch. An
 * else-if chain nests another statement in elseBranch, and accept dispatches to visitIf.
 */
package tgen.domain.body;

import java.util.Optional;

import tgen.domain.common.SourceLocation;

/** if 문 — else 가 없으면 {@code elseBranch} 가 비어 있다. else-if 체인은 else 가 if 문이다. */
public record IfStmt(
        int seq,
        SourceLocation location,
        ExprNode condition,
        StmtNode thenBranch,
        Optional<StmtNode> elseBranch
) implements StmtNode {

    /**
     * Only nulls and a negative seq are refused. The condition's static type is not inspected
     * here, so the record builds whatever expression the condition holds.
     */
    public IfStmt {
        if (seq < 0) throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        if (location == null) throw new IllegalArgumentException("location 은 null 일 수 없다");
        if (condition == null) throw new IllegalArgumentException("condition 은 null 일 수 없다");
        if (thenBranch == null) throw new IllegalArgumentException("thenBranch 는 null 일 수 없다");
        if (elseBranch == null) {
            throw new IllegalArgumentException("elseBranch 는 null 일 수 없다(없으면 Optional.empty())");
        }
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitIf(this);
    }
}
