/*
 * Decides whether a mapper call's parameter argument can be traced back to one of the calling
 * method's own parameters. trace inspects the single argument at the given index: a bare parameter
 * name yields one WHOLE_OBJECT binding built by wholeObjectOf, while a literal or any other
 * expression yields Unresolved with an empty list and a diagnostic from diag. The class holds no
 * state.
 */
package tgen.algo.sqlmap;

import java.util.List;
import java.util.Optional;

import tgen.domain.body.ExprNode;
import tgen.domain.body.FieldAccessExpr;
import tgen.domain.body.LiteralExpr;
import tgen.domain.body.MethodCallExpr;
import tgen.domain.body.NameBinding;
import tgen.domain.body.NameExpr;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.PathRoot;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.sqlmap.BindingKind;
import tgen.domain.sqlmap.ParameterBinding;

/**
 * 매퍼 파라미터 → 호출지 인자 참조 추적 (명시적 인자 매핑만).
 *
 * <p>{@code caller} 안의 {@link MethodCallExpr} 인자 중 caller 의 파라미터
 * ({@link NameExpr} 가 {@link NameBinding.Param} 으로 해석된 것) 하나를 <b>통째</b>
 * 넘기는 경우만 {@link BindingKind#WHOLE_OBJECT} 바인딩을 만든다.
 *
 * <ul>
 *   <li>고정값(LiteralExpr) 인자 → {@link ReasonCodes#LINK_FIXED_VALUE} Unresolved (입력 통제 불가)</li>
 *   <li>그 외 계산식 인자(필드/메서드/다른 표현) → {@link ReasonCodes#LINK_PARAM_UNTRACEABLE} Unresolved</li>
 * </ul>
 */
public final class ParameterTracer {

  /**
   * 호출 {@code call} 의 인자 {@code paramArgIndex} 가 caller 의 파라미터를 통째 넘기면
   * {@code [WHOLE_OBJECT]} Ok, 미추적이면 Unresolved, 인덱스가 범위 밖이면 빈 Ok.
   *
   * @param caller     호출을 담은 메서드(파라미터 타입 보유)
   * @param call       호출 식
   * @param paramArgIndex 파라미터 인자의 위치(0-based)
   */
  public Outcome<List<ParameterBinding>> trace(MethodModel caller, MethodCallExpr call,
      int paramArgIndex) {
    if (caller == null || call == null) {
      throw new IllegalArgumentException("caller·call 은 null 일 수 없다");
    }
    List<ExprNode> args = call.arguments();
    // An out-of-range index, including any index when the call has no arguments, is not an error:
    // it returns Ok with an empty list, unlike the untraceable cases.
    if (paramArgIndex < 0 || paramArgIndex >= args.size()) {
      // 인자 위치가 범위 밖 — 바인딩 없음
      return new Outcome.Ok<>(List.of());
    }
    ExprNode arg = args.get(paramArgIndex);
    // (a) 파라미터를 통째 넘김 → WHOLE_OBJECT
    if (arg instanceof NameExpr ne && ne.binding() instanceof NameBinding.Param p) {
      return wholeObjectOf(caller, p.index(), ne.name());
    }
    // (b) 고정값 인자 → 입력 통제 불가
    if (arg instanceof LiteralExpr) {
      return new Outcome.Unresolved<>(diag(Severity.INFO, ReasonCodes.LINK_FIXED_VALUE,
          "파라미터 인자가 상수 — 입력으로 통제 불가(SQL 분기 PLACEHOLDER)"), List.of());
    }
    // (c) 그 외 계산식 — 추적 불가
    String why = !(arg instanceof FieldAccessExpr) && !(arg instanceof MethodCallExpr)
        ? "파라미터 인자를 메소드 입력으로 추적하지 못함"
        : "파라미터 인자가 필드/호출 결과 — 추적 불가";
    return new Outcome.Unresolved<>(diag(Severity.WARN, ReasonCodes.LINK_PARAM_UNTRACEABLE,
        why + "(SQL 분기 PLACEHOLDER)"), List.of());
  }

  /**
   * 파라미터 index 를 {@code [WHOLE_OBJECT]} 바인딩으로 조립한다.
   * java InputPath = {@code Parameter(caller, index)}.
   */
  private static Outcome<List<ParameterBinding>> wholeObjectOf(MethodModel caller, int index,
      String argName) {
    List<ParameterModel> params = caller.parameters();
    // If index lies beyond the caller's parameter list, the path and binding carry no type and
    // typeKnown is UNKNOWN, but the binding is still returned as Ok.
    TypeRef paramType = (index < params.size()) ? params.get(index).type() : null;
    // The Java-side path is the parameter itself, rooted at the caller and index with no steps.
    InputPath javaPath = new InputPath(new PathRoot.ParameterRoot(caller.ref(), index),
        List.of(), List.of(), Optional.ofNullable(paramType));
    Tri typeKnown = (paramType != null) ? Tri.YES : Tri.UNKNOWN;
    ParameterBinding binding = new ParameterBinding(argName, javaPath,
        Optional.ofNullable(paramType), typeKnown, BindingKind.WHOLE_OBJECT,
        Optional.empty(), false, Optional.empty());
    return new Outcome.Ok<>(List.of(binding));
  }

  private static Diagnostic diag(Severity sev, ReasonCode code, String msg) {
    // Diagnostics carry an empty SOURCE-origin location, so the call-site position is not
    // recorded.
    return new Diagnostic(sev, code, msg, new SourceLocation("", 0, 0, Origin.SOURCE),
        "", List.of("R4-3"));
  }
}
