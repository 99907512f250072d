/*
 * Turns one AtomicCondition into one optional BranchValue per arm, using only its operator,
 * comparand and negation flag, with no shared state. Callers always get an ArmValues whose two
 * sides are non-null. A side may be empty, as the INSTANCE_OF true arm is when the comparand
 * carries no type, or the off-boundary side of an ordering when the constant has no neighbour.
 */
package tgen.domain.branch;

import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.common.Outcome;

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
        // The unequal side of EQ and NE takes the constant's neighbour where one is known, so that
        // x == 0 is not left with the default 0, which enters it; otherwise the default.
        Optional<BranchValue> unequal = Optional.of(comparand.flatMap(c -> neighbour(c, 1)).orElse(dflt));
        // This switch expression has no default and must cover every CompareOp, so a new constant
        // will not compile until it is given a case here.
        return switch (atom.op()) {
            // EQ_IGNORE_CASE shares EQ's rule, so the comparand is used exactly as written, with
            // no change of case.
            case EQ, EQ_IGNORE_CASE -> new ArmValues(
                    comparand.map(BranchValue.ConstantBranchValue::new),
                    unequal);
            case NE -> new ArmValues(
                    unequal,
                    comparand.map(BranchValue.ConstantBranchValue::new));
            // For GT 10, the constant 10 makes the test false, so it goes to whenFalse and its
            // neighbour 11 goes to the true side. For GE 10, the constant 10 satisfies the test and
            // goes to whenTrue, and the neighbour 9 to whenFalse. With no neighbour the side is empty.
            case GT, GE, LT, LE -> {
                Optional<BranchValue> onBoundary =
                        comparand.map(BranchValue.ConstantBranchValue::new);
                // 경계 밖 쪽은 경계 상수의 이웃값(GT/LE 는 +1, GE/LT 는 -1)이다.
                Optional<BranchValue> beside = comparand.flatMap(c -> neighbour(c,
                        atom.op() == CompareOp.GT || atom.op() == CompareOp.LE ? 1 : -1));
                // 경계값을 포함하는 비교(GE/LE)는 경계 상수가 true arm, 아니면 false arm 에 간다.
                yield switch (atom.op()) {
                    case GE, LE -> new ArmValues(onBoundary, beside);
                    default -> new ArmValues(beside, onBoundary);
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

    /**
     * 경계 상수의 이웃값(정수·문자·실수에 step 을 더한 값). 값을 모르거나 타입 범위를 넘으면 없음 — 그 측은
     * 미해소(BR-RANGE-NO-NEIGHBOR)로 남는다.
     */
    private static Optional<BranchValue> neighbour(ConstantOperand c, int step) {
        if (!(c.value() instanceof Outcome.Ok<ConstantValue> ok)) {
            return Optional.empty();
        }
        ConstantValue v = ok.value();
        ConstantValue n = null;
        if (v instanceof ConstantValue.IntConst i && i.value() + (long) step == i.value() + step) {
            n = new ConstantValue.IntConst(i.value() + step);
        } else if (v instanceof ConstantValue.LongConst l
                && l.value() != (step > 0 ? Long.MAX_VALUE : Long.MIN_VALUE)) {
            n = new ConstantValue.LongConst(l.value() + step);
        } else if (v instanceof ConstantValue.CharConst ch && ch.value() + step == (char) (ch.value() + step)) {
            n = new ConstantValue.CharConst((char) (ch.value() + step));
        } else if (v instanceof ConstantValue.DoubleConst d && Double.isFinite(d.value() + step)) {
            n = new ConstantValue.DoubleConst(d.value() + step);
        } else if (v instanceof ConstantValue.FloatConst f && Float.isFinite(f.value() + step)) {
            n = new ConstantValue.FloatConst(f.value() + step);
        }
        return Optional.ofNullable(n).map(BranchValue.NeighborBranchValue::new);
    }
}
