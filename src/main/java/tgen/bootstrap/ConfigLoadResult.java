/*
 * Carries the outcome of a config load: an optional bound config, its provenance, diagnostics and
 * an exit code.
 */
package tgen.bootstrap;

import java.util.List;
import java.util.Optional;

import tgen.cli.ExitCode;
import tgen.domain.common.Diagnostic;
import tgen.domain.config.ConfigProvenance;
import tgen.domain.config.GeneratorConfig;

/**
 * <b>ConfigLoadResult</b> — 설정 로더 반환물. 모든 구성요소는 null 일 수 없고 진단 목록은 불변 사본이다.
 */
public record ConfigLoadResult(
    Optional<GeneratorConfig> config,
    ConfigProvenance provenance,
    List<Diagnostic> diagnostics,
    ExitCode exitCode) {

    public ConfigLoadResult {
        if (config == null || provenance == null || diagnostics == null || exitCode == null) {
            throw new IllegalArgumentException("config·provenance·diagnostics·exitCode 는 null 일 수 없다");
        }
        // Copying decouples the record from the caller's list; List.copyOf also throws on null
        // elements.
        diagnostics = List.copyOf(diagnostics);
    }
}
