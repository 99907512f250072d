/*
 * Immutable record of one place where a condition appears, pairing the expression to normalize
 * with its owning statement, if any, the enclosing conditions and its location.
 */
package tgen.algo.branch;

import java.util.List;
import java.util.Optional;

import tgen.domain.body.ExprNode;
import tgen.domain.body.StmtNode;
import tgen.domain.common.SourceLocation;

/**
 * 조건 자리 1개.
 *
 * @param kind         자리 종류
 * @param statement    조건이 속한 분기 문 — 표현식 자리면 empty
 * @param expression   조건 표현식(정규화 입력)
 * @param enclosing    이 자리를 감싸는 상위 조건들
 * @param location     자리 위치
 */
public record ConditionSite(
        SiteKind kind,
        Optional<StmtNode> statement,
        ExprNode expression,
        List<EnclosingCondition> enclosing,
        SourceLocation location) {

    /**
     * All components but enclosing are rejected when null; an absent statement must be
     * Optional.empty().
     */
    public ConditionSite {
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (statement == null) {
            throw new IllegalArgumentException("statement 는 null 일 수 없다(없으면 Optional.empty)");
        }
        if (expression == null) {
            throw new IllegalArgumentException("expression 은 null 일 수 없다");
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        // Copied so the record is immutable; a null list or null element makes List.copyOf throw
        // NullPointerException.
        enclosing = List.copyOf(enclosing);
    }
}
