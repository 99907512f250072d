/*
 * Kinds of constant-side operand. ClarityRules treats every kind except SQL attribute text and
 * value sets as clear by itself.
 */
package tgen.domain.branch;

/** 상수 쪽 피연산자의 종류. */
public enum OperandKind {
    LITERAL,
    /** 상수 참조 — referenceText 가 있다. */
    CONSTANT_REF,
    ENUM_CONSTANT,
    NULL,
    /** 상수식. */
    CONSTANT_EXPRESSION,
    /** SQL 속성 텍스트. */
    SQL_ATTRIBUTE_TEXT,
    /** 조립 상수식 — composition 이 있다. */
    COMPOSED,
    /** 값 집합. */
    VALUE_SET
}
