/*
 * Immutable inputs of one run. The compact constructor rejects a null config, mode or work
 * directory, and lenient is a primitive that needs no check.
 */
package tgen.app;

import java.nio.file.Path;

import tgen.domain.config.GeneratorConfig;

/**
 * 한 번의 실행 요청.
 *
 * @param config 설정
 * @param mode 실행 모드
 * @param lenient 관대 모드 여부
 * @param workDir 작업 디렉터리
 */
public record RunRequest(GeneratorConfig config, RunMode mode, boolean lenient, Path workDir) {

  public RunRequest {
    if (config == null) {
      throw new IllegalArgumentException("config 는 null 일 수 없다");
    }
    if (mode == null) {
      throw new IllegalArgumentException("mode 는 null 일 수 없다");
    }
    if (workDir == null) {
      throw new IllegalArgumentException("workDir 는 null 일 수 없다");
    }
  }
}
