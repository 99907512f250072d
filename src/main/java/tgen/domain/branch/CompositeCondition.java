/*
 * Joins child conditions under a logical operator and enforces arity per operator, so a built tree
 * never has a one-child AND or OR, or a NOT with several children.
 */
package tgen.domain.branch;

import java.util.List;

/**
 * 복합 조건 — {@link Condition} 봉인 계층의 가지.
 *
 * @param op 논리 연산자.
 * @param children 자식 조건 목록. {@link LogicOp#NOT} 이면 정확히 1개, 나머지는 2개 이상.
 */
public record CompositeCondition(LogicOp op, List<Condition> children) implements Condition {
    public CompositeCondition {
        if (op == null) throw new IllegalArgumentException("op 는 null 일 수 없다");
        if (children == null) throw new IllegalArgumentException("children 은 null 일 수 없다");
        for (Condition c : children) {
            if (c == null) throw new IllegalArgumentException("children 에 null 원소가 있다");
        }
        // For example, NOT with children [a, b] fails here with size 2, and AND with [a] fails on
        // the next check.
        if (op == LogicOp.NOT && children.size() != 1) throw new IllegalArgumentException(
                "NOT 은 자식이 정확히 1개여야 한다: " + children.size());
        if (op != LogicOp.NOT && children.size() < 2) throw new IllegalArgumentException(
                op + " 은 자식이 2개 이상이어야 한다: " + children.size());
        children = List.copyOf(children);
    }
}
