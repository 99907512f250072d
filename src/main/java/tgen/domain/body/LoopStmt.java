/*
 * Represents all four loop forms in one record, with kind saying which optional parts apply.
 * accept dispatches to visitLoop.
 */
package tgen.domain.body;

import java.util.Optional;

import tgen.domain.common.SourceLocation;

/**
 * 루프 문 — kind로 for/foreach/while/do-while을 구분한다(네 종류가 한 뼈대를 공유한다).
 */
public record LoopStmt(
        int seq,
        SourceLocation location,
        LoopKind kind,
        Optional<ExprNode> condition,
        Optional<ExprNode> iterable,
        Optional<LocalVar> variable,
        StmtNode body
) implements StmtNode {

    /**
     * Only nullness is checked, so each optional part must be at least Optional.empty(). Nothing
     * ties the parts to kind, so a WHILE with an iterable, or a FOREACH without a variable, still
     * builds.
     */
    public LoopStmt {
        if (seq < 0) throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        if (location == null) throw new IllegalArgumentException("location 은 null 일 수 없다");
        if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
        if (condition == null || iterable == null || variable == null) {
            throw new IllegalArgumentException("condition·iterable·variable 은 null 일 수 없다(없으면 Optional.empty())");
        }
        if (body == null) throw new IllegalArgumentException("body 는 null 일 수 없다");
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitLoop(this);
    }
}
