/*
 * Groups the binary operators into boolean-valued equality and relational ones, logical AND and
 * OR, arithmetic, and bitwise or shift operators.
 */
package tgen.domain.body;

/**
 * 이항 연산자.
 *
 * <p>{@code instanceof}는 여기 없다 — 피연산자가 타입이어서 {@code InstanceOfExpr} 전용 노드가 가진다.</p>
 *
 * <p>비트 연산자 {@code & | ^}는 피연산자가 정수면 비트 연산이고 {@code boolean}이면 논리 연산이다.</p>
 */
public enum BinaryOp {
    // ══ 등치 (→boolean) ══
    EQ,
    NE,

    // ══ 관계 (→boolean) ══
    LT,
    LE,
    GT,
    GE,

    // ══ 논리 (피연산자·결과 boolean) ══
    AND,
    OR,

    // ══ 산술 ══
    ADD,
    SUB,
    MUL,
    DIV,
    REM,

    // ══ 비트·시프트 ══
    BIT_AND,
    BIT_OR,
    BIT_XOR,
    SHL,
    SHR,
    USHR
}
