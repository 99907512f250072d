/*
 * Comparison operators a condition can apply, ranging from ordering comparisons to null,
 * emptiness, type and key-presence checks.
 */
package tgen.domain.branch;

/** 비교 연산자. */
public enum CompareOp {
    EQ, NE, LT, LE, GT, GE,
    /** null 검사. */
    IS_NULL,
    /** 컬렉션/문자열의 비어 있음 검사. */
    IS_EMPTY,
    /** boolean getter/변수의 진리 검사. */
    IS_TRUE,
    /** 타입 검사. */
    INSTANCE_OF,
    /** Map 키 존재 검사. */
    KEY_PRESENT,
    /** 대소문자를 무시한 등식. */
    EQ_IGNORE_CASE
}
