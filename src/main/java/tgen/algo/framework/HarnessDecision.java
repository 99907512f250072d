/*
 * Immutable result of a harness selection: chosen kind and style, attached diagnostics, and a
 * configuration-error flag. The compact constructor rejects null fields and null list elements.
 */
package tgen.algo.framework;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.framework.HarnessKind;
import tgen.domain.plan.HarnessStyle;

/**
 * 하니스 선택 결과: kind, style, 진단 목록, 설정 오류 여부.
 */
public record HarnessDecision(HarnessKind kind, HarnessStyle style,
        List<Diagnostic> diagnostics, boolean configError) {

    public HarnessDecision {
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (style == null) {
            throw new IllegalArgumentException("style 은 null 일 수 없다");
        }
        if (diagnostics == null) {
            throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (Diagnostic d : diagnostics) {
            if (d == null) {
                throw new IllegalArgumentException("diagnostics 에 null 원소가 있다");
            }
        }
        // The scan runs first, so a null element raises IllegalArgumentException; the copy is
        // unmodifiable and detached from the caller's list.
        diagnostics = List.copyOf(diagnostics);
    }
}
