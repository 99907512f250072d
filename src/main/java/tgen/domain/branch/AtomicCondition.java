/*
 * Holds one test of an input path by an operator, with an optional constant operand and a negation
 * flag. Construction rejects any null part and any operand that does not fit the operator's arity.
 */
package tgen.domain.branch;

import java.util.Optional;

public record AtomicCondition(
        InputPath subject,
        CompareOp op,
        Optional<ConstantOperand> comparand,
        boolean negated) implements Condition {

    public AtomicCondition {
        if (subject == null) throw new IllegalArgumentException("subject 는 null 일 수 없다");
        if (op == null) throw new IllegalArgumentException("op 는 null 일 수 없다");
        if (comparand == null) throw new IllegalArgumentException("comparand 는 null 일 수 없다(단항이면 Optional.empty())");
        // Unary operators must have an empty comparand and all others a present one, so
        // BranchValueRules can map the comparand knowing it is filled for EQ, NE and the
        // orderings.
        boolean unary = isUnary(op);
        if (unary && comparand.isPresent()) {
            throw new IllegalArgumentException("단항 연산자(" + op + ")에는 comparand 가 없어야 한다");
        }
        if (!unary && comparand.isEmpty()) {
            throw new IllegalArgumentException("이항 연산자(" + op + ")에는 comparand 가 있어야 한다");
        }
    }

    /**
     * Only these four operators count as unary; a new unary CompareOp needs a case here, or
     * construction will demand a comparand for it.
     */
    private static boolean isUnary(CompareOp op) {
        return switch (op) {
            case IS_NULL, IS_EMPTY, IS_TRUE, KEY_PRESENT -> true;
            default -> false;
        };
    }
}
