/*
 * Labels which kind of test case a plan entry represents.
 */
package tgen.domain.plan;

/** 테스트 케이스 종류. */
public enum CaseKind {
    DEFAULT,
    BRANCH_VALUE,
    BRANCH_NEGATION,
    NULL_CHECK,
    BOUNDARY,
    BOOLEAN_FLAG,
    /** SQL 분기 케이스. */
    SQL_BRANCH,
    PLACEHOLDER
}
