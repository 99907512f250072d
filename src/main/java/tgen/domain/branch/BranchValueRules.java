/*
 * Turns one AtomicCondition into one optional BranchValue per arm, using only its operator,
 * comparand and negation flag, with no shared state. Callers always get an ArmValues whose two
 * sides are non-null. A side may be empty, as the INSTANCE_OF true arm is when the comparand
 * carries no type.
 */
package tgen.domain.branch;

import java.util.Optional;

import tgen.domain.body.ConstantValue;

/**
 * atom 의 op 와 comparand 로부터 양 arm 의 기대치를 정한다.
 * negated 이면 두 arm 의 기대치를 맞바꾼다.
 */
public final class BranchValueRules {

    private BranchValueRules() {
    }

    /**
     * A null side throws on construction, so consumers only need to check whether each side is
     * present.
     */
    public record ArmValues(
        Optional<BranchValue> whenTrue,
        Optional<BranchValue> whenFalse) {

        public ArmValues {
            if (whenTrue == null || whenFalse == null) {
                throw new IllegalArgumentException(
                        "whenTrue·whenFalse 는 null 일 수 없다(없으면 Optional.empty)");
            }
        }
    }

    public static ArmValues valuesFor(AtomicCondition atom) {
        if (atom == null) {
            throw new IllegalArgumentException("atom 은 null 일 수 없다");
        }
        ArmValues base = baseValues(atom);
        // Example: a negated EQ 5 gives whenTrue Default and whenFalse Constant(5), which is the
        // pair NE 5 yields when not negated.
        return atom.negated()
                ? new ArmValues(base.whenFalse(), base.whenTrue())
                : base;
    }

    private static ArmValues baseValues(AtomicCondition atom) {
        // The comparand is empty only for unary operators, and those cases never read it. So
        // comparand.map yields a present value for EQ, NE and the four orderings.
        Optional<ConstantOperand> comparand = atom.comparand();
        BranchValue dflt = new BranchValue.DefaultBranchValue();
        // This switch expression has no default and must cover every CompareOp, so a new constant
        // will not compile until it is given a case here.
        return switch (atom.op()) {
            // EQ_IGNORE_CASE shares EQ's rule, so the comparand is used exactly as written, with
            // no change of case.
            case EQ, EQ_IGNORE_CASE -> new ArmValues(
                    comparand.map(BranchValue.ConstantBranchValue::new),
                    Optional.of(dflt));
            case NE -> new ArmValues(
                    Optional.of(dflt),
                    comparand.map(BranchValue.ConstantBranchValue::new));
            // For GT 10, the constant 10 makes the test false, so it goes to whenFalse and Default
            // goes to the true side. For GE 10, the constant 10 satisfies the test and goes to
            // whenTrue instead.
            case GT, GE, LT, LE -> {
                Optional<BranchValue> onBoundary =
                        comparand.map(BranchValue.ConstantBranchValue::new);
                // 경계값을 포함하는 비교(GE/LE)는 경계 상수가 true arm, 아니면 false arm 에 간다.
                yield switch (atom.op()) {
                    case GE, LE -> new ArmValues(onBoundary, Optional.of(dflt));
                    default -> new ArmValues(Optional.of(dflt), onBoundary);
                };
            }
            case IS_NULL -> new ArmValues(
                    Optional.of(new BranchValue.IntentionalNullBranchValue()),
                    Optional.of(dflt));
            // truthy=true 대표, falsy=false 대표.
            case IS_TRUE -> new ArmValues(
                    Optional.of(new BranchValue.SampleBranchValue(new ConstantValue.BooleanConst(true))),
                    Optional.of(new BranchValue.SampleBranchValue(new ConstantValue.BooleanConst(false))));
            // true arm → 빈 값, false arm → 원소 1개.
            case IS_EMPTY -> new ArmValues(
                    Optional.of(new BranchValue.EmptyBranchValue()),
                    Optional.of(new BranchValue.SingleElementBranchValue()));
            // The false arm uses an intentional null because null fails every instanceof test,
            // whatever the type.
            case INSTANCE_OF -> new ArmValues(
                    comparand.flatMap(c -> c.type())
                            .map(BranchValue.InstanceOfBranchValue::new),
                    Optional.of(new BranchValue.IntentionalNullBranchValue()));
            // The true arm gets a one-element value and the false arm an absent key. Neither
            // depends on the comparand, which is always empty for this unary operator.
            case KEY_PRESENT -> new ArmValues(
                    Optional.of(new BranchValue.SingleElementBranchValue()),
                    Optional.of(new BranchValue.AbsentKeyBranchValue()));
        };
    }
}
