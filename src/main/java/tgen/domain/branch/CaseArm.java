/*
 * Fixed set of arm kinds used to tag each BranchCase.
 */
package tgen.domain.branch;

public enum CaseArm {
    TRUE,
    FALSE,
    SWITCH_LABEL,
    SWITCH_DEFAULT,
    ELSE,
    LOOP_ENTERED,
    LOOP_SKIPPED,
    TAG_INCLUDED,
    TAG_EXCLUDED,
    WHEN,
    OTHERWISE
}
