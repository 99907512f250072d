/*
 * Runs a list of stages in order against one shared RunContext, recording each stage's result and
 * diagnostics there. The loop stops at the first conservation mismatch, StageFatalException or
 * runtime exception, and each of these is recorded as a FATAL diagnostic; a FATAL diagnostic that a
 * stage returns in its result (judged by FaultPolicy) stops it as well. The last stage must be
 * S15, the report stage, which runs after the loop even when the run stopped early. The returned
 * RunReport is read from the context's REPORT slot; when that slot is empty, a report is assembled
 * directly from the context. A LIST_TARGETS run stops after S8 and skips the report stage.
 */
package tgen.app;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.report.RunReport;

/**
 * 생성 파이프라인 오케스트레이터.
 *
 * <p>단계를 <b>순서대로</b> 실행하고, 각 단계 결과를 {@link RunContext} 에 기록하며, 단계마다 보존식을
 * 검증한다.
 *
 * <ul>
 *   <li>단계 결과의 진단을 컨텍스트에 기록하고 {@link FaultPolicy} 로 판정한다 — FATAL 이 있으면 중단하고, 없으면 다음 단계로 전진한다.</li>
 *   <li>보존식 불성립, {@link StageFatalException}, 예기치 못한 예외는 FATAL 진단을 남기고 실행을 중단한다.</li>
 *   <li>마지막 리포트 단계(S15)는 중단 여부와 무관하게 항상 실행한다.</li>
 * </ul>
 */
public final class GenerationPipeline {

  private final List<PipelineStage> stages;
  private final FaultPolicy faultPolicy = FaultPolicy.defaultPolicy();

  /** 단계 목록으로 파이프라인을 조립한다.
   *
   * @param stages 실행할 {@link PipelineStage} 목록. 마지막 원소는 리포트 단계(S15)여야 한다
   */
  public GenerationPipeline(List<PipelineStage> stages) {
    if (stages == null || stages.isEmpty()) {
      throw new IllegalArgumentException("stages 는 1개 이상이어야 한다");
    }
    for (PipelineStage s : stages) {
      if (s == null) throw new IllegalArgumentException("stages 에 null 원소가 있다");
    }
    // Checking the last element here lets run() treat stages.get(size - 1) as the report stage
    // without checking again.
    if (stages.get(stages.size() - 1).id() != StageId.S15) {
      throw new IllegalArgumentException("마지막 단계는 S15(리포트)여야 한다");
    }
    this.stages = List.copyOf(stages);
  }

  /**
   * 요청을 받아 단계를 실행하고 실행 단위 {@link RunReport} 를 산출한다.
   *
   * @param request 불변 {@link RunRequest}
   * @return 실행 리포트
   */
  public RunReport run(RunRequest request) {
    if (request == null) throw new IllegalArgumentException("request 는 null 일 수 없다");
    return run(new RunContext(request));
  }

  /**
   * 호출자가 쥔 컨텍스트로 단계를 실행한다. LIST_TARGETS 는 S8(대상 선택) 뒤에 멈추고 리포트 단계도
   * 돌리지 않으므로 아무것도 쓰지 않는다; 호출자는 컨텍스트의 SELECTION 슬롯을 읽는다.
   *
   * @param ctx 실행 컨텍스트
   * @return 실행 리포트
   */
  public RunReport run(RunContext ctx) {

    PipelineStage reportStage = stages.get(stages.size() - 1);

    boolean aborted = false;
    // The bound of size - 1 leaves out the report stage, so it runs exactly once, below, and not
    // also inside this loop.
    for (int i = 0; i < stages.size() - 1; i++) {
      PipelineStage stage = stages.get(i);
      try {
        StageResult result = stage.execute(ctx);
        // The result is recorded before the conservation check, so a stage that fails the check
        // still leaves its counts and diagnostics in the context for the report.
        ctx.recordStage(result);
        ctx.addDiagnostics(result.diagnostics());

        // 보존식 검증 — 어긋나면 FATAL 진단을 남기고 중단한다.
        if (!result.conserves()) {
          ctx.addDiagnostic(new Diagnostic(
              Severity.FATAL,
              ReasonCodes.INT_CONSERVATION,
              "단계 보존식 불성립(유틸 버그): " + stage.id().code()
                  + " 입력 " + result.inputCount()
                  + " ≠ 출력 " + result.outputCount()
                  + " + 누락 " + result.droppedTotal(),
              null,
              stage.id().code(),
              List.of()));
          aborted = true;
          break;
        }
        // 결과로 돌려준 진단도 격리 정책으로 판정한다 — FATAL 이면 던진 것과 같이 여기서 중단한다.
        if (result.diagnostics().stream().anyMatch(d -> faultPolicy.isFatal(d.severity()))) {
          aborted = true;
          break;
        }
        if (ctx.request().mode() == RunMode.LIST_TARGETS && stage.id() == StageId.S8) {
          return new ReportAssembler(List.of()).assemble(ctx);
        }
      } catch (StageFatalException fatal) {
        // 단계가 올린 치명 진단을 기록하고 중단한다.
        ctx.addDiagnostic(fatal.diagnostic());
        aborted = true;
        break;
      } catch (RuntimeException unexpected) {
        // 예기치 못한 예외는 FATAL 진단으로 기록하고 중단한다.
        ctx.addDiagnostic(new Diagnostic(
            Severity.FATAL,
            ReasonCodes.INT_UNEXPECTED,
            "단계 " + stage.id().code() + " 에서 예기치 못한 예외: "
                + unexpected.getClass().getSimpleName() + ": " + unexpected.getMessage(),
            null,
            stage.id().code(),
            List.of()));
        aborted = true;
        break;
      }
    }

    // 리포트 단계는 중단 여부와 무관하게 항상 실행한다.
    try {
      // A failure here is caught and recorded as a FATAL diagnostic tagged S15, so run() still
      // returns a report instead of throwing.
      StageResult r = reportStage.execute(ctx);
      ctx.recordStage(r);
    } catch (StageFatalException | RuntimeException e) {
      ctx.addDiagnostic(new Diagnostic(
          Severity.FATAL,
          ReasonCodes.INT_UNEXPECTED,
          "리포트 단계 실패: " + e.getClass().getSimpleName() + ": " + e.getMessage(),
          null,
          StageId.S15.code(),
          List.of()));
    }

    // 산출된 RunReport 를 꺼낸다 — 없으면 컨텍스트로 직접 조립한다.
    return ctx.find(Slots.REPORT).orElseGet(() -> new ReportAssembler(List.of()).assemble(ctx));
  }
}
