/*
 * Prefix and postfix increment and decrement are kept as separate constants.
 */
package tgen.domain.body;

/** 단항 연산자. */
public enum UnaryOp {
    NOT, NEG, PLUS, BIT_NOT, PRE_INCREMENT, PRE_DECREMENT, POST_INCREMENT, POST_DECREMENT
}
