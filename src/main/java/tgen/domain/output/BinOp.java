/*
 * Lists the comparison, logical and arithmetic operators a BinaryExpr may carry.
 */
package tgen.domain.output;

/**
 * 이항 연산자.
 *
 * <p><b>{@code &&}/{@code ||}는 {@link #AND}/{@link #OR}로 둔다.</b>
 */
public enum BinOp {
    /**
     * Comparisons: == != < <= > >=.
     */
    EQ, NE, LT, LE, GT, GE,
    AND, OR,                                    // 논리: && / ||
    PLUS, MINUS, TIMES, DIVIDE, REMAINDER;      // 산술: + - * / %
}
