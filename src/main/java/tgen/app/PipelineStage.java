package tgen.app;

/**
 * 파이프라인 단계 인터페이스.
 *
 * <p>모든 단계는 {@code execute(RunContext) → StageResult} 를 따르며, 실행 단위(RUN | PER_CLASS)를
 * {@link #granularity()} 로 밝힌다.
 */
public interface PipelineStage {

  /** 이 단계의 식별자. */
  StageId id();

  /** 실행 단위 — RUN = 실행 1회당 1회, PER_CLASS = 클래스 단위. */
  Granularity granularity();

  /**
   * 이 단계를 실행한다.
   *
   * @param ctx 실행 컨텍스트
   * @return 단계 실행 결과
   * @throws StageFatalException 단계가 실행을 중단해야 할 치명 오류를 만난 경우
   */
  StageResult execute(RunContext ctx) throws StageFatalException;
}
