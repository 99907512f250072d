/*
 * Turns a branch value chosen for a test argument into the value specification the planner emits.
 * toValueSpec dispatches on the concrete BranchValue variant, and constant operands go through
 * fromOperand. fromOperand switches on the operand kind and falls back from a resolved constant to
 * its reference text. Null cases carry an INFO diagnostic, and variants the factory cannot build
 * come back as NotFound rather than as an exception.
 */
package tgen.algo.synth;

import java.util.List;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.plan.ValueSpec;

public final class ValueSpecFactory {

    /**
     * Fallback type for null values whose declared type is not a ClassTypeRef. It is built once
     * and shared by every call.
     */
    private static final TypeRef OBJECT =
            new ClassTypeRef(new QualifiedName("java.lang", List.of("Object")), List.of(), "java.lang.Object", Origin.SOURCE);

    public Outcome<ValueSpec> toValueSpec(BranchValue value, TypeRef declaredType) {
        if (value == null) {
            throw new IllegalArgumentException("value 는 null 일 수 없다");
        }
        if (declaredType == null) {
            throw new IllegalArgumentException("declaredType 은 null 일 수 없다");
        }
        // Variants are tested in a fixed order and each one returns at once, so at most one branch
        // applies.
        if (value instanceof BranchValue.ConstantBranchValue c) {
            return fromOperand(c.operand(), declaredType);
        }
        if (value instanceof BranchValue.NeighborBranchValue n) {
            return new Outcome.Ok<>(new ValueSpec.LiteralValue(n.value(), declaredType));
        }
        if (value instanceof BranchValue.SampleBranchValue s) {
            return new Outcome.Ok<>(new ValueSpec.LiteralValue(s.value(), declaredType));
        }
        // The expression text is kept verbatim as a reference and typed with the declared
        // parameter type, whereas the operand path below uses the operand's own type.
        if (value instanceof BranchValue.ExpressionBranchValue e) {
            return new Outcome.Ok<>(new ValueSpec.ConstantRefValue(e.text(), Optional.of(declaredType)));
        }
        if (value instanceof BranchValue.IntentionalNullBranchValue) {
            Diagnostic why = diag(ReasonCodes.SYN_ARGUMENT_NULL,
                    "null 검사 분기용 의도적 null(§6.8) — 주석 없음", declaredType);
            return new Outcome.Ok<>(new ValueSpec.NullValue(nameType(declaredType), why, true));
        }
        // Any variant not matched above ends here, and the caller gets NotFound carrying the
        // section references instead of an exception.
        return new Outcome.NotFound<>(
                "BranchValue 는 ValueSpecFactory 로 직접 못 만든다(사슬/SetupStep 대상): "
                        + value.getClass().getSimpleName(), List.of("§8.8", "§8.9"));
    }

    private Outcome<ValueSpec> fromOperand(ConstantOperand op, TypeRef declaredType) {
        switch (op.kind()) {
            // A reference constant needs its reference text; without it the case breaks out to the
            // Unresolved result at the end.
            case CONSTANT_REF:
                if (op.referenceText().isPresent()) {
                    return new Outcome.Ok<>(new ValueSpec.ConstantRefValue(op.referenceText().get(), op.type()));
                }
                break;
            case ENUM_CONSTANT:
                // A resolved enum constant is preferred. If the value did not resolve or is not an
                // enum constant, the reference text is the second choice.
                if (op.value() instanceof Outcome.Ok<ConstantValue> ok
                        && ok.value() instanceof ConstantValue.EnumConst ec) {
                    return new Outcome.Ok<>(new ValueSpec.EnumConstantValue(ec.enumType(), ec.constantName()));
                }
                if (op.referenceText().isPresent()) {
                    return new Outcome.Ok<>(new ValueSpec.ConstantRefValue(op.referenceText().get(), op.type()));
                }
                break;
            case NULL: {
                Diagnostic why = diag(ReasonCodes.SYN_ARGUMENT_NULL,
                        "null 상수 비교(§6.8)", declaredType);
                return new Outcome.Ok<>(new ValueSpec.NullValue(nameType(declaredType), why, true));
            }
            // Every other kind first tries the resolved literal value, typed with the declared
            // type, and then the reference text. For example, an operand whose value is Ok but
            // whose text is absent still yields a LiteralValue.
            default:
                if (op.value() instanceof Outcome.Ok<ConstantValue> ok) {
                    return new Outcome.Ok<>(new ValueSpec.LiteralValue(ok.value(), declaredType));
                }
                if (op.referenceText().isPresent()) {
                    return new Outcome.Ok<>(new ValueSpec.ConstantRefValue(op.referenceText().get(), op.type()));
                }
                break;
        }
        // Reached only through a break, when neither a usable value nor reference text exists for
        // the operand.
        return new Outcome.Unresolved<>(diag(ReasonCodes.SYN_NONNULL_UNAVAILABLE,
                "분기 상수의 값·식을 정하지 못함(§6.8)", declaredType), List.of());
    }

    private static TypeRef nameType(TypeRef declaredType) {
        // Keeps class types as they are and replaces any other TypeRef with java.lang.Object, so a
        // null value always names a class type.
        return declaredType instanceof ClassTypeRef ? declaredType : OBJECT;
    }

    private static Diagnostic diag(ReasonCode code, String msg, TypeRef t) {
        // Diagnostics from this factory are always INFO with an empty hint list, and they record
        // the type as written.
        return new Diagnostic(Severity.INFO, code, msg, null, t.asWritten(), List.of());
    }
}
