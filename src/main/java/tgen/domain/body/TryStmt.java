/*
 * Models a try statement, including try-with-resources, as a body block, ordered catch clauses, an
 * optional finally block and resource declarations kept as LocalVarStmt nodes. The constructor
 * checks every part for null, including each list element, before freezing both lists, and accept
 * calls visitTry.
 */
package tgen.domain.body;

import java.util.List;
import java.util.Optional;

import tgen.domain.common.SourceLocation;

/**
 * try 문(try-with-resources 포함). 리소스 선언은 {@code resources} 에 보존한다.
 */
public record TryStmt(int seq, SourceLocation location,
                      BlockStmt body, List<CatchClause> catches,
                      Optional<BlockStmt> finallyBlock,
                      List<LocalVarStmt> resources) implements StmtNode {
    public TryStmt {
        if (seq < 0) {
            throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        if (body == null) {
            throw new IllegalArgumentException("body 는 null 일 수 없다");
        }
        if (catches == null) {
            throw new IllegalArgumentException("catches 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (CatchClause c : catches) {
            if (c == null) {
                throw new IllegalArgumentException("catches 에 null 원소가 있다");
            }
        }
        // A missing finally block is Optional.empty() and never null, so visitors can test for its
        // presence without a null check.
        if (finallyBlock == null) {
            throw new IllegalArgumentException("finallyBlock 은 null 일 수 없다(없으면 Optional.empty())");
        }
        if (resources == null) {
            throw new IllegalArgumentException("resources 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (LocalVarStmt r : resources) {
            if (r == null) {
                throw new IllegalArgumentException("resources 에 null 원소가 있다");
            }
        }
        // Empty lists are accepted for catches and resources, so a plain try with only a finally
        // block passes these checks.
        catches = List.copyOf(catches);
        resources = List.copyOf(resources);
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitTry(this);
    }
}
