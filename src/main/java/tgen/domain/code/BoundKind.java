package tgen.domain.code;

/**
 * 경계 종류 — 경계 없음·{@code extends}·{@code super}를 나눈다.
 */
public enum BoundKind {
    /** 경계 없음. */
    UNBOUNDED,
    /** 상한({@code extends}). */
    EXTENDS,
    /** 하한({@code super}). */
    SUPER
}
