package tgen.domain.code;

/**
 * 타입 중첩 위치.
 */
public enum NestingKind {
    /** 패키지에 직접 선언된 최상위 타입. */
    TOP_LEVEL,
    /** {@code static} 중첩 타입. */
    STATIC_NESTED,
    /** {@code static}이 아닌 멤버 타입. */
    INNER,
    /** 블록 안에 선언된 로컬 클래스. */
    LOCAL,
    /** 익명 클래스. */
    ANONYMOUS
}
