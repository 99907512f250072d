/*
 * Holds a config after string interpolation together with the diagnostics raised during
 * interpolation, and tells callers whether any of those diagnostics is an error.
 */
package tgen.algo.config;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Severity;
import tgen.domain.config.RawConfig;

/**
 * 문자열 보간 결과 — 보간된 설정과 보간 중 나온 진단 목록(없으면 빈 목록).
 */
public record InterpolationResult(RawConfig resolved, List<Diagnostic> diagnostics) {

    public InterpolationResult {
        if (resolved == null) {
            throw new IllegalArgumentException("resolved 는 null 일 수 없다");
        }
        if (diagnostics == null) {
            throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Copying gives an immutable list that does not change with the caller's list, and
        // List.copyOf also throws on null elements.
        diagnostics = List.copyOf(diagnostics);
    }

    /** ERROR 또는 FATAL 진단이 하나라도 있으면 true. */
    public boolean hasError() {
        // WARN and INFO entries never make this true, and an empty list gives false.
        for (Diagnostic d : diagnostics) {
            if (d.severity() == Severity.ERROR || d.severity() == Severity.FATAL) {
                return true;
            }
        }
        return false;
    }
}
