/*
 * Logical operators for composite conditions: NOT takes one child, while AND and OR take two or
 * more.
 */
package tgen.domain.branch;

/** 논리 연산자. */
public enum LogicOp {
    AND,
    OR,
    NOT
}
