package tgen.domain.code;

/**
 * 값의 출처 분류 — 이 값을 소스가 말한 것인지, 바이트코드에서 읽은 것인지.
 */
public enum ValueProvenance {
    /** 소스 리터럴(예: 11L). */
    SOURCE_LITERAL,
    /** 소스 상수식(예: MAX * 2). */
    SOURCE_CONSTANT_EXPR,
    /** 바이트코드 ConstantValue. */
    BYTECODE_CONSTANT_VALUE,
    /** 정적 초기화의 상수 대입. */
    BYTECODE_STATIC_INIT,
    /** 인라인된 값. */
    BYTECODE_INLINED,
    /** 바이트코드의 애너테이션 값. */
    BYTECODE_ANNOTATION,
    /** 소스와 바이트코드가 일치. */
    SOURCE_AND_BYTECODE_AGREE,
    /** 여러 값의 조합. */
    COMPOSED,
    /** 접근자 경유(예: getThreshold()). */
    ACCESSOR
}
