/*
 * Turns a method call recognised as a predicate (equality, emptiness, null-or-empty utility
 * checks, map key presence) into a Condition over an input path. Each rule first checks the call's
 * name, argument count and target shape, and returns NotFound when the shape does not fit. Once
 * the shape matches, the rule asks the SubjectResolver whether an operand is an input path. Rules
 * that compare against a value also ask the ConstantResolver, with the shared ResolutionScope, for
 * a constant. A matched shape whose parts do not resolve yields Unresolved with an INFO diagnostic
 * carrying the reason code, never a partial condition.
 */
package tgen.algo.branch;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.body.LiteralExpr;
import tgen.domain.body.MethodCallExpr;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.CompareOp;
import tgen.domain.branch.CompositeCondition;
import tgen.domain.branch.Condition;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.LogicOp;
import tgen.domain.branch.PathStep;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;

/**
 * 알려진 predicate 호출을 정규 {@link tgen.domain.branch.Condition} 으로 바꾸는 규칙 묶음.
 * 주어(subject)는 {@link SubjectResolver}로 입력 경로로 해석되어야 한다. 주어가 입력 경로로
 * 해석되지 않으면 규칙은 조건을 만들지 않고 미해석(Unresolved, BR_SUBJECT_UNRESOLVED)이나
 * NotFound 를 돌려준다.
 *
 * <p>구현된 규칙:
 * <ul>
 *   <li>{@code X.equals(C)} / {@code C.equals(X)} / Objects.equals(a,b) → 입력측 subject EQ 상수</li>
 *   <li>{@code s.isEmpty()} → IS_EMPTY, {@code s.equals("")} → IS_EMPTY</li>
 *   <li>{@code StringUtils/ObjectUtils/CollectionUtils.isEmpty(s)} / {@code isBlank(s)} → IS_NULL or IS_EMPTY</li>
 *   <li>{@code map.containsKey(K)} → {@code map[K]} KEY_PRESENT (키 상수면)</li>
 * </ul>
 */
public final class PredicateRules {

    /**
     * Only the static factory and the nested rules are used, so no instance is ever created.
     */
    private PredicateRules() {
    }

    /** 표준 규칙 묶음. 등록 순서는 고정이다. */
    public static List<PredicateRule> standard(ConstantResolver constants, ResolutionScope scope) {
        // Both EqualsRule instances share the same resolver and scope. The one with ignoreCase
        // false matches equals and Objects.equals, and the one with ignoreCase true matches only
        // equalsIgnoreCase. The returned list is immutable.
        return List.of(
                new EqualsRule(constants, scope, false),
                new EqualsRule(constants, scope, true),
                new IsEmptyRule(),
                new NullOrEmptyRule(),
                new ContainsKeyRule(constants, scope)
        );
    }

    /**
     * NotFound means the call is not of this rule's shape; the message is fixed and carries no
     * detail about the call.
     */
    private static Outcome<Condition> not() {
        return new Outcome.NotFound<>("이 규칙 아님", List.of("술어 규칙"));
    }

    /**
     * Every Unresolved built here has INFO severity and is located at the given expression. A null
     * expression gets a location built from fixed values with Origin.SOURCE, so callers may pass
     * null without failing here.
     */
    private static Outcome<Condition> unresolved(ReasonCode code, String msg, ExprNode at) {
        SourceLocation loc = at != null ? at.location()
                : new SourceLocation("", 0, 0, Origin.SOURCE);
        return new Outcome.Unresolved<>(new Diagnostic(Severity.INFO, code, msg, loc, loc.file(),
                List.of("R4-1")), List.of());
    }

    /** equals / equalsIgnoreCase / Objects.equals. 주어가 입력 경로일 때만. */
    static final class EqualsRule implements PredicateRule {
        private final ConstantResolver constants;
        private final ResolutionScope scope;
        /**
         * When true, only equalsIgnoreCase calls match, the Objects.equals form is skipped, and
         * the operator becomes EQ_IGNORE_CASE.
         */
        private final boolean ignoreCase;

        EqualsRule(ConstantResolver constants, ResolutionScope scope, boolean ignoreCase) {
            this.constants = constants;
            this.scope = scope;
            this.ignoreCase = ignoreCase;
        }

        @Override
        public String ruleId() {
            return ignoreCase ? "equalsIgnoreCase" : "equals";
        }

        @Override
        public Outcome<Condition> toCondition(MethodCallExpr call, SubjectResolver subjects) {
            String name = ignoreCase ? "equalsIgnoreCase" : "equals";
            // X.equals(y) : 타깃 = 한 측, 인자 = 다른 측. Objects.equals(a,b)도 동치.
            List<ExprNode> operands = new ArrayList<>();
            // Instance form needs exactly one argument and a target; for example,
            // status.equals("A") gives the operands [status, "A"].
            if (call.name().equals(name) && call.arguments().size() == 1 && call.target().isPresent()) {
                operands.add(call.target().get());
                operands.add(call.arguments().get(0));
            } else if (!ignoreCase && call.name().equals("equals") && call.arguments().size() == 2
                    && call.target().map(t -> t.sourceText().equals("Objects")).orElse(false)) {
                // Static form needs the target's source text to be exactly "Objects", so a
                // qualified java.util.Objects.equals(a, b) does not match; Objects.equals(a, b)
                // gives the operands [a, b].
                operands.add(call.arguments().get(0));
                operands.add(call.arguments().get(1));
            } else {
                return not();
            }
            CompareOp op = ignoreCase ? CompareOp.EQ_IGNORE_CASE : CompareOp.EQ;
            // 두 측 중 먼저 입력 경로로 해석되는 쪽이 주어(subject), 다른 쪽이 비교 대상.
            for (int i = 0; i < 2; i++) {
                // Operand 0 is tried as the subject first, so in x.equals(y) with both sides being
                // input paths, x is the subject. With "A".equals(status), the literal fails as a
                // subject, and the second pass makes status the subject and "A" the comparand.
                ExprNode subjExpr = operands.get(i);
                ExprNode compExpr = operands.get(1 - i);
                Outcome<InputPath> subj = subjects.resolve(subjExpr);
                // A side that is not an input path is skipped; if neither side is, the loop ends
                // and the subject-unresolved outcome below is returned.
                if (!(subj instanceof Outcome.Ok<InputPath> okSubj)) continue;
                // The first side that resolves as an input path decides the result: every path
                // below returns without trying the other ordering.
                Outcome<ConstantOperand> comp = constants.resolve(compExpr, scope);
                if (comp instanceof Outcome.Ok<ConstantOperand> okComp) {
                    return new Outcome.Ok<>(new AtomicCondition(okSubj.value(), op,
                            Optional.of(okComp.value()), false));
                }
                // 주어는 입력이나 비교 대상이 상수가 아님 → 미해석 (필드 비교 등).
                // 비교 대상도 입력 경로면 param vs param (기본 비활성).
                if (subjects.resolve(compExpr) instanceof Outcome.Ok) {
                    // Both sides are input paths, so this is reported as param-vs-param rather
                    // than as a non-constant comparand.
                    return unresolved(ReasonCodes.BR_PARAM_VS_PARAM,
                            "입력끼리의 비교(기본 비활성): " + call.sourceText(), call);
                }
                // Any other non-constant comparand, such as a field or a local, ends here.
                return unresolved(ReasonCodes.BR_FIELD_COMPARAND, "비교 상대가 상수가 아님: " + call.sourceText(), call);
            }
            // Reached only when neither operand resolves as an input path.
            return unresolved(ReasonCodes.BR_SUBJECT_UNRESOLVED,
                    "equals 의 주어가 입력 경로가 아님: " + call.sourceText(), call);
        }
    }

    /** {@code s.isEmpty()} / {@code s.equals("")} → IS_EMPTY. */
    static final class IsEmptyRule implements PredicateRule {
        @Override
        public String ruleId() {
            return "string.isEmpty";
        }

        @Override
        public Outcome<Condition> toCondition(MethodCallExpr call, SubjectResolver subjects) {
            // s.isEmpty()
            if (call.name().equals("isEmpty") && call.arguments().isEmpty() && call.target().isPresent()) {
                // Once the isEmpty shape matches, a target that does not resolve is reported as
                // Unresolved, not NotFound.
                Outcome<InputPath> subj = subjects.resolve(call.target().get());
                if (subj instanceof Outcome.Ok<InputPath> ok) {
                    return new Outcome.Ok<>(new AtomicCondition(ok.value(), CompareOp.IS_EMPTY,
                            Optional.empty(), false));
                }
                return unresolved(ReasonCodes.BR_SUBJECT_UNRESOLVED,
                        "isEmpty 의 주어가 입력 경로가 아님: " + call.sourceText(), call);
            }
            // s.equals("")
            if (call.name().equals("equals") && call.arguments().size() == 1 && call.target().isPresent()) {
                ExprNode t = call.target().get();
                ExprNode a = call.arguments().get(0);
                // Whichever side is the empty string literal is dropped and the other becomes the
                // subject, so "".equals(s) and s.equals("") both give s. If neither side is an
                // empty literal, subjExpr stays null.
                ExprNode subjExpr = isEmptyStr(t) ? a : (isEmptyStr(a) ? t : null);
                if (subjExpr != null) {
                    Outcome<InputPath> subj = subjects.resolve(subjExpr);
                    if (subj instanceof Outcome.Ok<InputPath> ok) {
                        return new Outcome.Ok<>(new AtomicCondition(ok.value(), CompareOp.IS_EMPTY,
                                Optional.empty(), false));
                    }
                }
            }
            // Unlike the isEmpty form, an equals form whose subject does not resolve falls through
            // to NotFound rather than Unresolved.
            return not();
        }

        private static boolean isEmptyStr(ExprNode e) {
            // True only for a LiteralExpr whose value is a zero-length StringConst; a named
            // constant holding an empty string is not a LiteralExpr and does not count.
            return e instanceof LiteralExpr lit && lit.value() instanceof ConstantValue.StringConst s
                    && s.value().isEmpty();
        }
    }

    /** {@code StringUtils/ObjectUtils/CollectionUtils.isEmpty/isBlank(s)} → IS_NULL OR IS_EMPTY. */
    static final class NullOrEmptyRule implements PredicateRule {
        /**
         * isBlank maps to the same IS_NULL or IS_EMPTY pair as isEmpty; no separate
         * whitespace-only case is produced.
         */
        private static final Set<String> NAMES = Set.of("isEmpty", "isBlank");

        @Override
        public String ruleId() {
            return "string.nullOrEmpty";
        }

        @Override
        public Outcome<Condition> toCondition(MethodCallExpr call, SubjectResolver subjects) {
            // The target must be the bare class name as written, so a qualified name, or a call
            // with no target, gives util = false.
            boolean util = call.target().map(t -> {
                String s = t.sourceText();
                return s.equals("StringUtils") || s.equals("ObjectUtils") || s.equals("CollectionUtils");
            }).orElse(false);
            if (util && NAMES.contains(call.name()) && call.arguments().size() == 1) {
                // The single argument, not the target, is the subject.
                Outcome<InputPath> subj = subjects.resolve(call.arguments().get(0));
                if (subj instanceof Outcome.Ok<InputPath> ok) {
                    // For example, StringUtils.isEmpty(req.name) becomes OR(req.name IS_NULL,
                    // req.name IS_EMPTY), with both children sharing the same InputPath.
                    Condition isNull = new AtomicCondition(ok.value(), CompareOp.IS_NULL, Optional.empty(), false);
                    Condition isEmpty = new AtomicCondition(ok.value(), CompareOp.IS_EMPTY, Optional.empty(), false);
                    // null이거나 empty면 참. 두 자식의 OR 합성.
                    return new Outcome.Ok<>(new CompositeCondition(LogicOp.OR, List.of(isNull, isEmpty)));
                }
                return unresolved(ReasonCodes.BR_SUBJECT_UNRESOLVED,
                        "isEmpty(util) 의 주어가 입력 경로가 아님: " + call.sourceText(), call);
            }
            return not();
        }
    }

    /** {@code map.containsKey(K)} → 정규 {@code map[K]} KEY_PRESENT. 키가 상수여야. */
    static final class ContainsKeyRule implements PredicateRule {
        private final ConstantResolver constants;
        private final ResolutionScope scope;

        ContainsKeyRule(ConstantResolver constants, ResolutionScope scope) {
            this.constants = constants;
            this.scope = scope;
        }

        @Override
        public String ruleId() {
            return "map.containsKey";
        }

        @Override
        public Outcome<Condition> toCondition(MethodCallExpr call, SubjectResolver subjects) {
            if (!call.name().equals("containsKey") || call.arguments().size() != 1
                    || call.target().isEmpty()) return not();
            // The map itself is the subject and must resolve before the key is examined. A map
            // that is not an input path is therefore reported as subject-unresolved even when its
            // key is also dynamic.
            Outcome<InputPath> subj = subjects.resolve(call.target().get());
            if (!(subj instanceof Outcome.Ok<InputPath> ok)) {
                return unresolved(ReasonCodes.BR_SUBJECT_UNRESOLVED,
                        "containsKey 의 주어가 입력 경로가 아님: " + call.sourceText(), call);
            }
            Outcome<ConstantOperand> key = constants.resolve(call.arguments().get(0), scope);
            // Two levels must succeed: the ConstantOperand must resolve and its own value outcome
            // must be Ok. A resolved operand whose value is unresolved also falls to
            // BR_MAP_KEY_DYNAMIC.
            if (key instanceof Outcome.Ok<ConstantOperand> okKey
                    && okKey.value().value() instanceof Outcome.Ok<ConstantValue> kv) {
                // map[K] 키 경로. containsKey 는 키 존재만 본다.
                List<PathStep> steps = new ArrayList<>(ok.value().steps());
                // The copied steps keep the map's path and append one key step; for example,
                // req.headers with key "X" becomes req.headers followed by MapKeyStep("X").
                steps.add(new PathStep.MapKeyStep(kv.value()));
                // Root, transforms and valueType are taken from the map's path; only the steps
                // differ.
                InputPath keyed = new InputPath(ok.value().root(), steps,
                        ok.value().transforms(), ok.value().valueType());
                // KEY_PRESENT takes no comparand, hence Optional.empty().
                return new Outcome.Ok<>(new AtomicCondition(keyed, CompareOp.KEY_PRESENT,
                        Optional.empty(), false));
            }
            return unresolved(ReasonCodes.BR_MAP_KEY_DYNAMIC,
                    "containsKey 의 키가 상수가 아님: " + call.sourceText(), call);
        }
    }
}
