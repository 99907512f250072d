/*
 * Turns an operand expression from a branch condition into an InputPath rooted at a method
 * parameter, or into a NotFound, Unresolved or Unsupported outcome that says why it cannot. The
 * public resolve first peels off every wrapper that a configured ValueTransformRule accepts and
 * records each one as a ValueTransform. It then dispatches on names, field accesses and method
 * calls, recursing into receivers and into local initializers. A LocalFlowTable built from the
 * same method body decides whether a parameter or local may be followed. Every step appended to a
 * path is checked against maxDepth, and the transforms gathered on the way down are carried onto
 * the finished path.
 */
package tgen.algo.branch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.body.FieldAccessExpr;
import tgen.domain.body.LiteralExpr;
import tgen.domain.body.MethodCallExpr;
import tgen.domain.body.NameBinding;
import tgen.domain.body.NameExpr;
import tgen.domain.branch.ClarityRules;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.PathRoot;
import tgen.domain.branch.PathStep;
import tgen.domain.branch.ValueTransform;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;

/**
 * R4-1 표현식 → InputPath 정규화기 (기본 SubjectResolver).
 *
 * 조건식의 피연산자 표현식을 — 값 변환(ValueTransformRule로 벗김)을 거쳐 —
 * 구체 입력 경로로 정규화한다.
 *   • 파라미터                     → ParameterRoot
 *   • 로컬 별칭                    → 초기화식을 따라 재귀 정규화
 *   • 필드, 수신 없는 호출, 그 밖의 호출 결과 → NOT_FOUND ("입력 경로 아님")
 *   • 초기화를 추적할 수 없는 지역 변수, 미결합 이름 → UNRESOLVED
 *   • 계산된 식, 2번 이상 대입된 지역변수, 파라미터 재대입, 너무 깊은 경로,
 *     Map 동적 키 → UNSUPPORTED(정보성 사유).
 */
public final class InputPathTracer implements SubjectResolver {

    private final MethodRef method;
    private final LocalFlowTable flow;
    private final int maxDepth;
    private final List<ValueTransformRule> transforms;
    private final ConstantResolver constants;
    private final ResolutionScope scope;

    public InputPathTracer(MethodRef method, LocalFlowTable flow, int maxDepth,
                           List<ValueTransformRule> transforms,
                           ConstantResolver constants, ResolutionScope scope) {
        this.method = req(method, "method");
        this.flow = req(flow, "flow");
        // A maxDepth below 1 is raised to 1, so passing 0 or -3 behaves like 1.
        this.maxDepth = Math.max(1, maxDepth);
        // The rules are tried in this list order, and the first rule that unwraps an expression
        // wins.
        this.transforms = List.copyOf(transforms);
        this.constants = req(constants, "constants");
        this.scope = req(scope, "scope");
    }

    private static <T> T req(T v, String n) {
        if (v == null) throw new IllegalArgumentException(n + " 은 null 일 수 없다");
        return v;
    }

    @Override
    public Outcome<InputPath> resolve(ExprNode expr) {
        if (expr == null) throw new IllegalArgumentException("expr 은 null 일 수 없다");
        // The accumulator starts empty. Each recursion copies it before adding to it, so a list
        // built for one receiver or alias is never changed by another call.
        return resolve(expr, new ArrayList<>());
    }

    // ---- 내부: 경로 + 지금까지 모은 값 변환(바깥쪽→안쪽) ----

    private Outcome<InputPath> resolve(ExprNode expr, List<ValueTransform> acc) {
        // 1) 값을 바꾸거나 감싸기만 하는 포장을 벗겨 안쪽 식을 정규화한다.
        for (ValueTransformRule rule : transforms) {
            // Only an Ok result counts as a match; any other outcome lets the next rule try.
            Outcome<ExprNode> u = rule.unwrap(expr);
            if (u instanceof Outcome.Ok<ExprNode> inner) {
                List<ValueTransform> acc2 = new ArrayList<>(acc);
                // Transforms are kept outermost first. For a wrapper around another wrapper around
                // p, acc becomes [outer, inner] before p is reached.
                acc2.add(new ValueTransform(rule.ruleId(), expr.sourceText(), Map.of()));
                // The inner expression goes through the whole rule list again, so nested wrappers
                // are peeled one per recursion.
                return resolve(inner.value(), acc2);
            }
        }
        // 2) 이름/필드/호출/계산 식으로 나눈다.
        if (expr instanceof NameExpr name) return resolveName(name, acc);
        if (expr instanceof FieldAccessExpr fa) return resolveFieldAccess(fa, acc);
        if (expr instanceof MethodCallExpr call) return resolveCall(call, acc);
        // Literals, operators and any other expression kind end here as Unsupported with an INFO
        // diagnostic.
        return unsupported(expr, ReasonCodes.BR_SUBJECT_COMPUTED,
                "입력 경로가 아닌 계산된 식: " + expr.getClass().getSimpleName());
    }

    private Outcome<InputPath> resolveName(NameExpr name, List<ValueTransform> acc) {
        NameBinding b = name.binding();
        if (b instanceof NameBinding.Param p) {
            // An assignment to the parameter anywhere in the body means it may no longer hold its
            // entry value, so it is rejected before any path is built.
            if (flow.paramReassigned(p.index())) {
                return unsupported(name, ReasonCodes.BR_PARAM_REASSIGNED,
                        "파라미터가 재대입됨: " + name.name());
            }
            // 파라미터 자체가 피연산자 → 자리표시 SelfStep 하나로 시작.
            return new Outcome.Ok<>(new InputPath(
                    new PathRoot.ParameterRoot(method, p.index()), List.of(new PathStep.SelfStep()),
                    List.copyOf(acc), typeOf(name)));
        }
        if (b instanceof NameBinding.Local loc) {
            int n = flow.localAssignmentCount(loc.id());
            // This check comes before the initializer lookup, so a local assigned twice gets the
            // reassigned reason and not the generic unresolved one.
            if (n > 1) {
                return unsupported(name, ReasonCodes.BR_LOCAL_REASSIGNED,
                        "지역 변수가 두 번 이상 대입됨: " + name.name());
            }
            // This is empty when the local has no counted assignment, when its one assignment was
            // not a declaration initializer, or when it was assigned inside a loop or branch.
            Optional<ExprNode> init = flow.aliasInitializer(loc.id());
            // The transforms already gathered travel on with the initializer, so a wrapper around
            // the alias still applies to the path it expands to.
            if (init.isPresent()) return resolve(init.get(), acc);   // 별칭 → 초기화식을 따라간다.
            return unresolved(name, ReasonCodes.BR_SUBJECT_UNRESOLVED,
                    "지역 변수의 초기화를 추적할 수 없음: " + name.name());
        }
        if (b instanceof NameBinding.Field) {
            // 필드는 입력에서 온 값이 아니라 인스턴스 상태다 → 입력 경로 아님.
            return notFound("필드는 입력에서 온 값이 아님: " + name.name());
        }
        // This is reached for any binding that is not Param, Local or Field, including an unbound
        // name.
        return unresolved(name, ReasonCodes.BR_SUBJECT_UNRESOLVED, "미결합 이름: " + name.name());
    }

    private Outcome<InputPath> resolveFieldAccess(FieldAccessExpr fa, List<ValueTransform> acc) {
        // The receiver is resolved first and the field becomes the next step on its path. Any
        // non-Ok receiver outcome is returned unchanged.
        Outcome<InputPath> recv = resolve(fa.target(), acc);
        if (recv instanceof Outcome.Ok<InputPath> ok) {
            return append(ok.value(), new PathStep.FieldStep(fa.name()), typeOf(fa), fa);
        }
        return recv;
    }

    private Outcome<InputPath> resolveCall(MethodCallExpr call, List<ValueTransform> acc) {
        if (call.target().isEmpty()) {
            // 수신 객체 없는 암묵적 this/정적 호출 → NOT_FOUND
            return notFound("수신 객체 없는 호출(암묵 this/ static) — 입력 경로 아님: " + call.name());
        }
        ExprNode recv = call.target().get();

        // (a) Map: {@code m.get(k)} → 키가 컴파일 시점 상수일 때만 MapKeyStep. 재귀로 recv 해소.
        if (call.name().equals("get") && call.arguments().size() == 1) {
            Outcome<InputPath> container = resolve(recv, acc);
            if (container instanceof Outcome.Ok<InputPath> ok) {
                ExprNode keyExpr = call.arguments().get(0);
                Optional<ConstantValue> key = constantKey(keyExpr);
                if (key.isPresent()) {
                    return append(ok.value(), new PathStep.MapKeyStep(key.get()), typeOf(call), call);
                }
                // A resolved map with a non-constant key stops here as Unsupported instead of
                // being tried as a getter.
                return unsupported(call, ReasonCodes.BR_MAP_KEY_DYNAMIC,
                        "Map 키가 컴파일 시점 상수가 아님");
            }
        }

        // (b) getter: 명명 규칙을 통과한 호출 → 수신 경로 뒤에 GetterStep을 붙인다.
        boolean boolReturn = isBoolean(call.staticType());
        if (ClarityRules.isGetterName(call.name(), call.arguments().size(), boolReturn)) {
            Outcome<InputPath> recv2 = resolve(recv, acc);
            if (recv2 instanceof Outcome.Ok<InputPath> ok) {
                MethodRef getter = getterRef(call);
                return append(ok.value(),
                        new PathStep.GetterStep(ClarityRules.propertyNameOf(call.name()), getter),
                        typeOf(call), call);
            }
            // 수신이 알려진 비-입력(NOT_FOUND)이면 그 결과를 그대로 돌려준다.
            if (recv2 instanceof Outcome.NotFound) return recv2;
        }
        return notFound("호출 결과는 실행 중 값 — 입력 경로 아님: " + call.name());
    }

    // ---- 단계 부착 + 깊이 가드 ----

    private Outcome<InputPath> append(InputPath base, PathStep step,
                                      Optional<TypeRef> valueType, ExprNode at) {
        // The placeholder SelfStep does not count in the base size. With maxDepth 2, p.a is checked
        // as 0+1 and passes, p.a.b is checked as 1+1 and passes, and a third step is checked as 2+1
        // and becomes Unsupported.
        int baseDepth = base.steps().size() == 1 && base.steps().get(0) instanceof PathStep.SelfStep
                ? 0 : base.steps().size();
        if (baseDepth + 1 > maxDepth) {
            return unsupported(at, ReasonCodes.BR_PATH_TOO_DEEP, "경로 깊이가 상한(" + maxDepth + ")을 넘음");
        }
        // 루트 해소 시점에 깔린 자리표시 SelfStep을 실제 단계로 대체한다.
        List<PathStep> steps = new ArrayList<>(base.steps());
        // The list is cleared only when its sole step is the SelfStep placeholder, that is, when
        // the base is a bare parameter.
        if (steps.size() == 1 && steps.get(0) instanceof PathStep.SelfStep) steps = new ArrayList<>();
        steps.add(step);
        // The new expression's static type is used when it is known; otherwise the base path's
        // value type is kept.
        return new Outcome.Ok<>(new InputPath(base.root(), steps, base.transforms(),
                valueType.isPresent() ? valueType : base.valueType()));
    }

    // ---- 보조 ----

    private Optional<ConstantValue> constantKey(ExprNode keyArg) {
        // A literal key is taken directly. Any other key needs the ConstantResolver to return Ok
        // both for the operand and for its inner value.
        if (keyArg instanceof LiteralExpr lit) return Optional.of(lit.value());
        Outcome<ConstantOperand> co = constants.resolve(keyArg, scope);
        if (co instanceof Outcome.Ok<ConstantOperand> ok
                && ok.value().value() instanceof Outcome.Ok<ConstantValue> cv) {
            return Optional.of(cv.value());
        }
        return Optional.empty();
    }

    private MethodRef getterRef(MethodCallExpr call) {
        // The call's resolved target is used when available. Otherwise a no-argument MethodRef is
        // built whose owner is the receiver's static class type, falling back to the current
        // method's owner.
        if (call.resolved() instanceof Outcome.Ok<MethodRef> ok) return ok.value();
        QualifiedName owner = receiverTypeName(call).orElse(method.owner());
        return new MethodRef(owner, call.name(), "()", 0);
    }

    private static Optional<QualifiedName> receiverTypeName(MethodCallExpr call) {
        // Only a ClassTypeRef yields a name; a primitive or unresolved receiver type gives empty.
        if (call.targetType().isPresent() && call.targetType().get() instanceof ClassTypeRef ct) {
            return Optional.of(ct.name());
        }
        return Optional.empty();
    }

    private static boolean isBoolean(Outcome<TypeRef> t) {
        return t instanceof Outcome.Ok<TypeRef> ok && ok.value() instanceof PrimitiveTypeRef p
                && p.kind() == PrimitiveKind.BOOLEAN;
    }

    private static Optional<TypeRef> typeOf(ExprNode e) {
        return e.staticType() instanceof Outcome.Ok<TypeRef> ok
                ? Optional.of(ok.value()) : Optional.empty();
    }

    private Outcome<InputPath> notFound(String what) {
        // NotFound carries no diagnostic, only a reason text and a fixed context label. Unresolved
        // is reported at WARN and Unsupported at INFO.
        return new Outcome.NotFound<>(what, List.of("입력 경로 판정"));
    }
    private Outcome<InputPath> unresolved(ExprNode at, ReasonCode c, String r) {
        return new Outcome.Unresolved<>(diag(Severity.WARN, c, r, at), List.of());
    }
    private Outcome<InputPath> unsupported(ExprNode at, ReasonCode c, String r) {
        return new Outcome.Unsupported<>(diag(Severity.INFO, c, r, at));
    }
    private static Diagnostic diag(Severity s, ReasonCode c, String msg, ExprNode at) {
        // A null expression gets an empty-file location at 0,0 so that a Diagnostic can still be
        // built.
        SourceLocation loc = at != null ? at.location() : new SourceLocation("", 0, 0, Origin.SOURCE);
        return new Diagnostic(s, c, msg, loc, loc.file(), List.of("R4-1"));
    }
}
