/*
 * Immutable result of `ArgumentBuilder.build`: the arguments in parameter order, whether any of
 * them forced degradation, and the diagnostics that explain it, copied defensively.
 */
package tgen.algo.synth;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.plan.ArgumentSpec;

/** {@link ArgumentBuilder} 의 결과. 인자 목록 + 강등 여부/사유. */
public record BuiltArguments(
    List<ArgumentSpec> arguments,
    boolean degraded,
    List<Diagnostic> reasons) {

  public BuiltArguments {
    if (arguments == null || reasons == null) {
      throw new IllegalArgumentException("arguments·reasons 는 null 일 수 없다");
    }
    arguments = List.copyOf(arguments);
    reasons = List.copyOf(reasons);
  }
}
