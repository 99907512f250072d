/*
 * Bundles everything web scenario synthesis produced: the cases, the generated test and helper
 * method declarations, the disposition applied to each case id, and the diagnostics. The compact
 * constructor rejects null collections and then freezes each one as an immutable copy, so later
 * changes to the caller's lists or map never reach the record. empty() gives the zero-output
 * value.
 */
package tgen.algo.web;

import java.util.List;
import java.util.Map;

import tgen.domain.branch.BranchCaseId;
import tgen.domain.common.Diagnostic;
import tgen.domain.output.MethodDecl;
import tgen.domain.web.WebDisposition;
import tgen.domain.web.WebTestCase;

/**
 * 웹 시나리오 합성의 산출물 묶음.
 *
 * <p>모든 목록·맵은 null 이 아니어야 하며(없으면 빈 값), 생성 시 불변 사본으로 고정된다.
 *
 * @param cases              합성된 웹 시나리오 케이스 전체
 * @param testMethods        합성된 {@code @Test} 메서드
 * @param helperMethods      합성된 헬퍼 메서드
 * @param dispositionsByCase 케이스 id → 적용된 조치
 * @param diagnostics        합성 도중 기록된 진단
 */
public record WebSynthesis(List<WebTestCase> cases, List<MethodDecl> testMethods,
                           List<MethodDecl> helperMethods, Map<BranchCaseId, WebDisposition> dispositionsByCase,
                           List<Diagnostic> diagnostics) {
  public WebSynthesis {
    if (cases == null) throw new IllegalArgumentException("cases 는 null 일 수 없다(없으면 빈 목록)");
    if (testMethods == null) throw new IllegalArgumentException("testMethods 는 null 일 수 없다(없으면 빈 목록)");
    if (helperMethods == null) {
      throw new IllegalArgumentException("helperMethods 는 null 일 수 없다(없으면 빈 목록)");
    }
    if (dispositionsByCase == null) {
      throw new IllegalArgumentException("dispositionsByCase 는 null 일 수 없다(없으면 빈 맵)");
    }
    if (diagnostics == null) {
      throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
    }
    // Copies are made only after every null check passes, so a rejected argument never leaves a
    // half-copied record. List.copyOf and Map.copyOf also throw NullPointerException on null
    // elements, keys or values.
    cases = List.copyOf(cases);
    testMethods = List.copyOf(testMethods);
    helperMethods = List.copyOf(helperMethods);
    dispositionsByCase = Map.copyOf(dispositionsByCase);
    diagnostics = List.copyOf(diagnostics);
  }

  /** 아무것도 합성되지 않은 빈 묶음. */
  public static WebSynthesis empty() {
    return new WebSynthesis(List.of(), List.of(), List.of(), Map.of(), List.of());
  }
}
