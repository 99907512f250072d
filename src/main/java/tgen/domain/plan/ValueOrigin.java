/*
 * Lists the sources of argument values; ValueSelectionRules asks for a fallback comment only for
 * FALLBACK.
 */
package tgen.domain.plan;

/** 인자 값의 출처. */
public enum ValueOrigin {
    BRANCH,
    DEFAULT,
    PATH_CONSTRAINT,
    FALLBACK
}
