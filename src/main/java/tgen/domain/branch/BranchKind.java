/*
 * Fixed set of branch point kinds; BranchPoint and BranchCaseEntry each require one.
 */
package tgen.domain.branch;

public enum BranchKind {
    IF,
    ELSE_IF,
    SWITCH_CASE,
    SWITCH_DEFAULT,
    TERNARY,
    LOOP_CONDITION,
    SQL_COMPARE_TAG,
    SQL_UNARY_TAG,
    SQL_PRESENCE_TAG,
    SQL_ITERATE,
    SQL_IF,
    SQL_WHEN,
    SQL_OTHERWISE
}
