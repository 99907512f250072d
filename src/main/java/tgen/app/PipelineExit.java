/*
 * Turns a finished RunReport into a process exit code by checking conditions in a fixed priority:
 * broken conservation, an aborted run, nothing to do or completed, and finally incompleteness.
 * Aborted runs are classified by the reason-code prefix of their FATAL diagnostics. Incompleteness
 * is judged from the case ledger, each class's status and per-method branch states, and lenient
 * mode turns an incomplete result into 0.
 */
package tgen.app;

import java.util.Map;

import tgen.domain.branch.BranchAnalysisState;
import tgen.domain.branch.CaseDisposition;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Severity;
import tgen.domain.report.ClassResult;
import tgen.domain.report.ClassStatus;
import tgen.domain.report.RunReport;
import tgen.domain.report.RunStatus;

/**
 * 실행 리포트로부터 종료 코드를 결정한다.
 *
 * <ul>
 *   <li>보존식 불성립 → {@link #INTERNAL}(70).</li>
 *   <li>중단(ABORTED) → FATAL 진단의 reason 접두어로 분화: CFG-·FW-→3, OUT-→5, IN-→4, 그 외→70.</li>
 *   <li>돌릴 게 없음(NOTHING_TO_DO) 또는 완료(COMPLETED) → {@link #OK}(0).</li>
 *   <li>그 밖에 미완결이면 {@link #INCOMPLETE}(1), lenient 시 {@link #OK}(0).</li>
 * </ul>
 */
public final class PipelineExit {

  /** 정상. */
  public static final int OK = 0;
  /** 미완결(부분결과). */
  public static final int INCOMPLETE = 1;
  /** 설정 오류. */
  public static final int CONFIG = 3;
  /** 입력 오류. */
  public static final int INPUT = 4;
  /** 출력 오류. */
  public static final int OUTPUT = 5;
  /** 환경 문제. */
  public static final int ENVIRONMENT = 9;
  /** 내부 오류. */
  public static final int INTERNAL = 70;

  /** 인스턴스화 방지 — 정적 유틸. */
  private PipelineExit() {
    throw new AssertionError("정적 유틸 — 인스턴스화 금지");
  }

  /**
   * 리포트로 종료 코드를 산출한다.
   *
   * @param report 실행 리포트
   * @param lenient 미완결을 0 종료로 허용할지(false 면 1)
   * @return 종료 코드
   */
  public static int decide(RunReport report, boolean lenient) {
    if (report == null) throw new IllegalArgumentException("report 는 null 일 수 없다");

    // 1) 보존식 불성립이 최우선이다.
    if (!report.conservationHolds()) return INTERNAL;

    // 2) 중단 — reason 코드 접두어로 fatal 부류를 분화한다.
    if (report.status() == RunStatus.ABORTED) return abortedCode(report);

    // 3) 돌릴 게 없음 — 성공.
    if (report.status() == RunStatus.NOTHING_TO_DO) return OK;

    // 4) 완료 — 성공.
    if (report.status() == RunStatus.COMPLETED) return OK;

    // 5) 미완결이면 1, lenient 면 0.
    if (isIncomplete(report)) return lenient ? OK : INCOMPLETE;

    // This line is reached when the status is none of the three above and nothing counts as
    // incomplete.
    return OK;
  }

  /** ABORTED 의 FATAL 진단을 reason 접두어로 종료 코드에 분화한다. */
  private static int abortedCode(RunReport report) {
    // The loop returns at the first FATAL whose code maps to something other than 70. For example,
    // FATALs with codes starting "INT-" and then "IN-" give 4, and a report whose FATALs all map
    // to 70 gives 70.
    int best = INTERNAL;
    boolean sawFatal = false;
    for (Diagnostic d : report.diagnostics()) {
      if (d.severity() != Severity.FATAL) continue;
      sawFatal = true;
      String code = d.reason().code();
      int c = codeFor(code);
      // INTERNAL 이 아닌 첫 부류를 택한다.
      if (c != INTERNAL) return c;
      best = c;
    }
    // FATAL 진단이 하나도 없는 ABORTED 는 INTERNAL.
    return sawFatal ? best : INTERNAL;
  }

  /**
   * reason 코드 접두어 → 종료 코드. CFG-·FW-(S6 가 멈춘 호환성·하네스 설정 충돌)→3, OUT-→5, IN-→4, 그 외→70.
   */
  private static int codeFor(String reasonCode) {
    // A code starting "INT-" does not match "IN-", because its third character is T, so it falls
    // through to 70 like any unrecognized prefix.
    if (reasonCode.startsWith("CFG-") || reasonCode.startsWith("FW-")) return CONFIG;
    if (reasonCode.equals("OUT-ZERO-GENERATED") || reasonCode.startsWith("OUT-ROOT")
        || reasonCode.startsWith("OUT-")) return OUTPUT;
    if (reasonCode.startsWith("IN-")) return INPUT;
    if (reasonCode.startsWith("INT-")) return INTERNAL;
    return INTERNAL;
  }

  /**
   * 미분석 케이스가 있거나, 실패·건너뜀·갭 있는 클래스가 있거나, 분기 추출이 끝나지 않은 메서드가
   * 있으면 미완결로 본다.
   */
  private static boolean isIncomplete(RunReport report) {
    if (report.ledger().dispositionCount(CaseDisposition.NOT_ANALYZED) > 0) {
      return true;
    }
    for (ClassResult c : report.classes()) {
      if (c.status() == ClassStatus.FAILED || c.status() == ClassStatus.SKIPPED
          || c.status() == ClassStatus.GENERATED_WITH_GAPS) {
        return true;
      }
      for (Map.Entry<BranchAnalysisState, Integer> e : c.methodsByBranchState().entrySet()) {
        BranchAnalysisState st = e.getKey();
        // A method counts as unfinished only when its state has a positive count and is neither
        // NO_BRANCH nor BRANCH_EXTRACTED; entries with a count of zero are ignored.
        if (e.getValue().intValue() > 0 && st != BranchAnalysisState.NO_BRANCH
            && st != BranchAnalysisState.BRANCH_EXTRACTED) {
          return true;
        }
      }
    }
    return false;
  }
}
