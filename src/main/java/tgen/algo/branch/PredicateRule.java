package tgen.algo.branch;

import tgen.domain.body.MethodCallExpr;
import tgen.domain.branch.Condition;
import tgen.domain.common.Outcome;

/**
 * Predicate 정규화 규칙: predicate 호출을 표준 Condition으로 변환하는 정책.
 */
public interface PredicateRule {

    /** 정책 식별자. */
    String ruleId();

    /**
     * 호출을 Condition으로 변환할 수 있으면 해당 Condition을 돌려준다.
     */
    Outcome<Condition> toCondition(MethodCallExpr call, SubjectResolver subjects);
}
