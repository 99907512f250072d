/*
 * Assembles the argument list for one candidate method from the branch assignments in a draft.
 * `build` walks the parameters in order and splits the assignments rooted at each parameter into
 * one self assignment and any number of deeper path assignments. The self value goes through
 * `ValueSpecFactory` (an empty or one-element value is built from the type's empty default), with a
 * fallback to defaults, and each deeper path becomes a setup step from
 * `SetupStepPlanner`. Defaults come from `DefaultValueProvider` first and `InstantiationPlanner`
 * last. An unmappable self value, a null argument that still has deeper paths, or an unsettable
 * step marks the whole result degraded and adds an INFO diagnostic.
 */
package tgen.algo.synth;

import java.util.ArrayList;
import java.util.List;

import tgen.domain.body.ConstantValue;
import tgen.domain.branch.AssignmentRole;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.PathRoot;
import tgen.domain.branch.PathStep;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.plan.ArgumentSpec;
import tgen.domain.plan.SetupStep;
import tgen.domain.plan.ValueOrigin;
import tgen.domain.plan.ValueSpec;

/**
 * 브랜치 제약 -> 인자 조립.
 *
 * <p>각 파라미터의 형식 타입과 브랜치 단언을 받아:
 * <ul>
 *   <li>{@code self} 단언이 있으면 그 값을 인자 값으로 매핑한다(매핑하지 못하면 기본값으로 두고 케이스 강등).
 *       빈 값·원소 1개는 문자열·배열·컬렉션의 빈 기본값에서 만든다.</li>
 *   <li>그 외엔 기본값(DefaultValueProvider, 안 되면 InstantiationPlanner)으로 채운다.</li>
 *   <li>접근 경로 단언(getter/field/property 도달점)은 SetupStepPlanner + ValueSpec 으로
 *       인자 setup 단계를 계획한다.</li>
 * </ul>
 */
public final class ArgumentBuilder {

  /** 원소 타입 인자가 없는(raw) 컬렉션의 원소 타입. */
  private static final TypeRef OBJECT = new ClassTypeRef(
      new QualifiedName("java.lang", List.of("Object")), List.of(), "java.lang.Object", Origin.SOURCE);

  private final DefaultValueProvider defaults;
  private final InstantiationPlanner planner;
  private final SetupStepPlanner setupPlanner;
  private final ValueSpecFactory valueFactory;

  public ArgumentBuilder(DefaultValueProvider defaults, InstantiationPlanner planner,
      SetupStepPlanner setupPlanner, ValueSpecFactory valueFactory) {
    // All four collaborators are checked here because `build` may reach any of them for any
    // parameter.
    if (defaults == null || planner == null || setupPlanner == null || valueFactory == null) {
      throw new IllegalArgumentException("ArgumentBuilder 의 협력자는 null 일 수 없다");
    }
    this.defaults = defaults;
    this.planner = planner;
    this.setupPlanner = setupPlanner;
    this.valueFactory = valueFactory;
  }

  /**
   * 한 후보 메서드의 인자들을 조립한다.
   *
   * @param method     대상 메서드 정보(파라미터 형식 목록)
   * @param draft      그 후보 메서드를 겨냥한 초안(브랜치 제약 포함)
   * @param ctx        인스턴스화 맥락
   */
  public BuiltArguments build(MethodModel method, CasePlanDraft draft, InstantiationContext ctx) {
    if (method == null || draft == null || ctx == null) {
      throw new IllegalArgumentException("build 의 인자는 null 일 수 없다");
    }
    List<ArgumentSpec> args = new ArrayList<>();
    List<Diagnostic> reasons = new ArrayList<>();
    boolean degraded = false;

    List<ParameterModel> params = method.parameters();
    for (int i = 0; i < params.size(); i++) {
      ParameterModel p = params.get(i);
      TypeRef declared = p.type();
      // A synthetic or empty name becomes "arg" plus the index, so the third parameter is arg2;
      // this name is also the variable that the setup steps target.
      String varName = p.nameIsSynthetic() || p.name().isEmpty() ? ("arg" + i) : p.name();

      // 이 파라미터에 해당하는 브랜치 단언을 분류한다:
      // self(자기 자신) 단언 vs 접근 경로 단언(getter/field/property 도달점).
      RequiredAssignment self = null;
      List<RequiredAssignment> deep = new ArrayList<>();
      // Every assignment is scanned again for each parameter, so the cost is parameters times
      // assignments; if two self assignments hit the same parameter, the later one in iteration
      // order wins.
      for (RequiredAssignment ra : draft.assign().values()) {
        if (!forParam(ra.path(), i)) continue;
        // `isSelf` is true when there are zero steps, so an assignment on the bare parameter
        // counts as self.
        if (isSelf(ra.path())) self = ra;
        else deep.add(ra);
      }

      ValueSpec value;
      ValueOrigin origin;
      List<SetupStep> setup = new ArrayList<>();
      if (self != null) {
        // self 단언 -> 단언 값을 그대로 인자 값으로 매핑한다.
        Outcome<ValueSpec> vs = valueFactory.toValueSpec(self.value(), declared);
        // 빈 값·원소 1개는 ValueSpecFactory 가 못 만든다 -> 타입 기본값(빈 문자열·배열·컬렉션)에서 만든다.
        vs = sized(self.value(), declared, ctx, setup, vs);
        if (vs instanceof Outcome.Ok<ValueSpec> ok) {
          value = ok.value();
          // The role of the assignment decides the origin, unless the mapped value is a null,
          // which is judged only by its intentional flag.
          origin = originOf(value, self.role());
        } else {
          // 단언 값을 매핑하지 못하면 기본값으로 두고 케이스를 강등한다.
          value = defaultValue(declared, ctx);
          origin = originOf(value, null);
          // `degraded` is shared across all parameters, so one failed parameter degrades the whole
          // result.
          degraded = true;
          reasons.add(diag(ReasonCodes.SYN_NONNULL_UNAVAILABLE,
              "주어 값을 정하지 못해 기본값으로 둠(케이스 강등): " + declared.asWritten()));
        }
      } else {
        // self 단언이 없는 파라미터 -> 기본값으로 채운다.
        value = defaultValue(declared, ctx);
        // A null role gives DEFAULT for a non-null value; a null value still gives BRANCH or
        // FALLBACK depending on its intentional flag.
        origin = originOf(value, null);
      }

      // 접근 경로 단언(deep) -> 설정 단계를 계획해 인자에 붙인다.
      if (!deep.isEmpty()) {
        // 인자가 null 이면 프로퍼티를 설정할 수 없다 -> 케이스 강등.
        if (value instanceof ValueSpec.NullValue) {
          // The value is checked after it is chosen because a fallback default can itself be a
          // null; each deeper path then gets its own `UnsettableStep`, so the step count still
          // matches the deeper assignments.
          degraded = true;
          reasons.add(diag(ReasonCodes.SYN_ARGUMENT_NULL,
              "인자가 null 강등되어 프로퍼티 분기 값을 넣을 수 없음: " + declared.asWritten()));
          for (RequiredAssignment d : deep) {
            setup.add(new SetupStep.UnsettableStep(
                "null 인자에 '" + lastStep(d.path()) + "' 설정 불가",
                diag(ReasonCodes.SYN_ARGUMENT_NULL, "null 인자의 프로퍼티", declared)));
          }
        } else {
          for (RequiredAssignment d : deep) {
            // `deepValue` never degrades; only an `UnsettableStep` from the planner does.
            ValueSpec dv = deepValue(d, declared, ctx);
            SetupStep step = setupPlanner.plan(varName, d.path(), dv, declared);
            if (step instanceof SetupStep.UnsettableStep us) {
              degraded = true;          // 깊은 경로 설정 불가 -> 케이스 강등
              reasons.add(us.why());
            }
            setup.add(step);
          }
        }
      }

      // The setup steps keep the order of the deeper assignments, and the sixth component is
      // always empty here.
      args.add(new ArgumentSpec(i, varName, declared, value, setup, List.of(), origin));
    }
    return new BuiltArguments(args, degraded, reasons);
  }

  // --- 접근 경로 단언의 값 ----------------------------------------------------------

  /**
   * 접근 경로 단언의 닿는 타입(valueType, 없으면 루트 파라미터 타입)에 맞는 ValueSpec 을 만든다.
   * 단언 값을 풀 수 없으면 닿는 타입의 기본값으로 떨어진다(강등하지 않는다).
   */
  private ValueSpec deepValue(RequiredAssignment d, TypeRef fallbackType, InstantiationContext ctx) {
    // With no `valueType` on the path, the declared parameter type is used; for example, a getter
    // path with no known type is given a value of the parameter's own type.
    TypeRef vt = d.path().valueType().orElse(fallbackType);
    // An Object-typed value (a Map<String, Object> entry) that must be empty or hold one element
    // is given as an Object array, which the SQL map tags take as a collection. Other types get
    // the same values as a parameter itself, a one-element collection holding its element.
    boolean object = vt instanceof ClassTypeRef c && c.name().equals(((ClassTypeRef) OBJECT).name());
    List<SetupStep> adds = new ArrayList<>();
    Outcome<ValueSpec> vs = sized(d.value(), object ? new ArrayTypeRef(OBJECT, "java.lang.Object[]") : vt, ctx, adds,
        valueFactory.toValueSpec(d.value(), vt));
    if (vs instanceof Outcome.Ok<ValueSpec> ok && ok.value() instanceof ValueSpec.CollectionValue cv && !adds.isEmpty()) {
      return new ValueSpec.CollectionValue(cv.declaredType(), cv.implementation(),
          List.of(((SetupStep.CollectionAddStep) adds.get(0)).element()));
    }
    if (vs instanceof Outcome.Ok<ValueSpec> ok) return ok.value();
    return defaultValue(vt, ctx);
  }

  /**
   * 빈 값·원소 1개 단언의 값. 타입 기본값이 빈 문자열·빈 배열·빈 컬렉션일 때만 만든다: 빈 값은 그 기본값,
   * 원소 1개는 "a", 원소(성분 타입 기본값) 1개 배열, 또는 빈 컬렉션 + add(원소 타입 기본값) 설정 단계.
   * 그 밖의 단언·타입이면 {@code otherwise} 를 그대로 돌려준다.
   */
  private Outcome<ValueSpec> sized(BranchValue v, TypeRef declared, InstantiationContext ctx,
      List<SetupStep> setup, Outcome<ValueSpec> otherwise) {
    boolean one = v instanceof BranchValue.SingleElementBranchValue;
    if (!one && !(v instanceof BranchValue.EmptyBranchValue)) return otherwise;
    ValueSpec empty = defaultValue(declared, ctx);
    if (empty instanceof ValueSpec.DefaultValue d && d.value() instanceof ConstantValue.StringConst) {
      return new Outcome.Ok<>(one
          ? new ValueSpec.LiteralValue(new ConstantValue.StringConst("a"), d.type()) : empty);
    }
    if (empty instanceof ValueSpec.ArrayValue a) {
      return new Outcome.Ok<>(one
          ? new ValueSpec.ArrayValue(a.componentType(), List.of(defaultValue(a.componentType(), ctx))) : empty);
    }
    if (empty instanceof ValueSpec.CollectionValue && declared instanceof ClassTypeRef ct) {
      // 원소 타입은 단일 타입 인자(클래스 타입)에서, 인자가 없으면(raw) Object.
      TypeRef elem = ct.typeArguments().isEmpty() ? OBJECT : ct.typeArguments().get(0);
      if (!(elem instanceof ClassTypeRef)) return otherwise;
      if (one) setup.add(new SetupStep.CollectionAddStep(defaultValue(elem, ctx)));
      return new Outcome.Ok<>(empty);
    }
    return otherwise;
  }

  private ValueSpec defaultValue(TypeRef type, InstantiationContext ctx) {
    Outcome<ValueSpec> def = defaults.defaultFor(type, ctx.valueCtx());
    if (def instanceof Outcome.Ok<ValueSpec> ok) return ok.value();
    // 기본값을 못 내면 InstantiationPlanner 로 최후 위임.
    return planner.plan(type, ctx);
  }

  // --- 분류 헬퍼 ----------------------------------------------------------------------

  /** 인자 값이 어떤 출처로 붙었는지 ValueOrigin 으로 매핑한다. */
  private static ValueOrigin originOf(ValueSpec value, AssignmentRole role) {
    if (value instanceof ValueSpec.NullValue nv) {
      return nv.intentional() ? ValueOrigin.BRANCH : ValueOrigin.FALLBACK;
    }
    // REACH gives PATH_CONSTRAINT, SUBJECT or NEUTRAL give BRANCH, and anything else, null
    // included, gives DEFAULT.
    if (role == AssignmentRole.REACH) return ValueOrigin.PATH_CONSTRAINT;
    if (role == AssignmentRole.SUBJECT || role == AssignmentRole.NEUTRAL) return ValueOrigin.BRANCH;
    return ValueOrigin.DEFAULT;
  }

  private static boolean forParam(InputPath path, int index) {
    // Only parameter roots match, so assignments with any other root are never picked up by
    // `build`.
    return path.root() instanceof PathRoot.ParameterRoot p && p.index() == index;
  }

  private static boolean isSelf(InputPath path) {
    for (PathStep s : path.steps()) {
      if (!(s instanceof PathStep.SelfStep)) return false;
    }
    return true; // 스텝 0개(루트 자체) 또는 전부 self
  }

  private static String lastStep(InputPath path) {
    // "value" is the label for an empty path or an unrecognised last step in the unsettable
    // messages.
    if (path.steps().isEmpty()) return "value";
    PathStep s = path.steps().get(path.steps().size() - 1);
    if (s instanceof PathStep.GetterStep g) return g.property();
    if (s instanceof PathStep.FieldStep f) return f.field();
    if (s instanceof PathStep.PropertyStep p) return p.property();
    return "value";
  }

  private static Diagnostic diag(ReasonCode code, String message) {
    // No source location is given, and "(args)" is the location label.
    return new Diagnostic(Severity.INFO, code, message, null, "(args)", List.of());
  }

  private static Diagnostic diag(ReasonCode code, String message, TypeRef t) {
    // The written form of the type serves as the location label.
    return new Diagnostic(Severity.INFO, code, message, null, t.asWritten(), List.of());
  }
}
