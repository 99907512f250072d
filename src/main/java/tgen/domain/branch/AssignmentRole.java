/*
 * Fixed set of three roles, SUBJECT, NEUTRAL and REACH, with no data.
 */
package tgen.domain.branch;

public enum AssignmentRole {
    SUBJECT,
    NEUTRAL,
    REACH
}
