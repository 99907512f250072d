/*
 * Holds the outcome of binding configuration: an optional config, where it came from, and any
 * diagnostics.
 */
package tgen.algo.config;

import java.util.List;
import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.config.ConfigProvenance;
import tgen.domain.config.GeneratorConfig;

/**
 * 설정 바인딩 결과. 바인딩된 설정({@link GeneratorConfig}) · 출처({@link ConfigProvenance}) · 진단을 함께 담는다.
 */
public record BindResult(Optional<GeneratorConfig> config, ConfigProvenance provenance, List<Diagnostic> diagnostics) {

    /**
     * A missing config must be Optional.empty and missing diagnostics an empty list. Null for any
     * component fails at construction.
     */
    public BindResult {
        if (config == null) {
            throw new IllegalArgumentException("config 는 null 일 수 없다(없으면 Optional.empty)");
        }
        if (provenance == null) {
            throw new IllegalArgumentException("provenance 는 null 일 수 없다");
        }
        if (diagnostics == null) {
            throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Stores an unmodifiable snapshot, so later changes to the caller's list are not seen; a
        // null element fails here.
        diagnostics = List.copyOf(diagnostics);
    }
}
