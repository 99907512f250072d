/*
 * Plain assignment plus eleven compound forms, each named after the matching BinaryOp constant.
 */
package tgen.domain.body;

/**
 * 대입 연산자.
 *
 * <p>{@code =}과 복합 대입 11종. 복합 대입은 이항 연산자와 같은 이름에 대입 접미사를 붙인다.</p>
 */
public enum AssignOp {
    ASSIGN,
    ADD_ASSIGN,
    SUB_ASSIGN,
    MUL_ASSIGN,
    DIV_ASSIGN,
    REM_ASSIGN,
    BIT_AND_ASSIGN,
    BIT_OR_ASSIGN,
    BIT_XOR_ASSIGN,
    SHL_ASSIGN,
    SHR_ASSIGN,
    USHR_ASSIGN
}
