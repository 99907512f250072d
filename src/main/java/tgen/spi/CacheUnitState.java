/*
 * Pairs a loaded unit's fingerprint with its recorded completeness, and both are required.
 * wasComplete is true only for COMPLETE, so every other completeness counts as incomplete.
 */
package tgen.spi;

import tgen.domain.common.Analyzed;

/**
 * 적재된 유닛 상태 — 지문과 분석 완전성.
 */
public record CacheUnitState(UnitFingerprint fingerprint, Analyzed.Completeness completeness) {

    public CacheUnitState {
        if (fingerprint == null) {
            throw new IllegalArgumentException("fingerprint 는 null 일 수 없다");
        }
        if (completeness == null) {
            throw new IllegalArgumentException("completeness 는 null 일 수 없다");
        }
    }

    public boolean wasComplete() {
        return completeness == Analyzed.Completeness.COMPLETE;
    }
}
