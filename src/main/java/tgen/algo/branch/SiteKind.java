/*
 * Kind of condition site; extractors accept a site by this value.
 */
package tgen.algo.branch;

/**
 * 조건 위치의 종류.
 */
public enum SiteKind {
    IF, SWITCH, TERNARY, LOOP, SHORT_CIRCUIT_EXPR
}
