package tgen.domain.body;

/** 루프 종류 — {@link LoopStmt} 한 컨테이너로 네 종류를 받는다. */
public enum LoopKind {

    /** 전통적 for — condition(있으면)이 조건이다. */
    FOR,

    /** 향상된 for — iterable과 variable을 쓴다. */
    FOREACH,

    /** while — condition을 쓴다. */
    WHILE,

    /** do-while — body가 조건 평가보다 먼저다. */
    DO_WHILE
}
