/*
 * Selects what a run does, from full generation to only printing settings.
 */
package tgen.app;

/**
 * 실행 모드.
 */
public enum RunMode {
  GENERATE,
  /** 파일을 쓰지 않는다 */
  DRY_RUN,
  /** 대상 목록만 나열한다 */
  LIST_TARGETS,
  VALIDATE_ONLY,
  /** 설정만 보여준다 */
  PRINT_CONFIG
}
