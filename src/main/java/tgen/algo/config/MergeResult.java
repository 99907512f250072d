/*
 * Carries the result of merging several config layers: the merged config, the override records and
 * any diagnostics, none of which may be null.
 */
package tgen.algo.config;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.config.OverrideRecord;
import tgen.domain.config.RawConfig;

/**
 * 다층 병합 결과 — 병합된 설정, 오버라이드 기록 목록, 병합 중 나온 진단 목록(없으면 빈 목록).
 */
public record MergeResult(RawConfig merged, List<OverrideRecord> overrides, List<Diagnostic> diagnostics) {

    public MergeResult {
        if (merged == null) {
            throw new IllegalArgumentException("merged 는 null 일 수 없다");
        }
        if (overrides == null) {
            throw new IllegalArgumentException("overrides 는 null 일 수 없다(없으면 빈 목록)");
        }
        if (diagnostics == null) {
            throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Both lists are copied into immutable lists, so later changes to the caller's lists are
        // not seen, and a null element makes List.copyOf throw.
        overrides = List.copyOf(overrides);
        diagnostics = List.copyOf(diagnostics);
    }
}
