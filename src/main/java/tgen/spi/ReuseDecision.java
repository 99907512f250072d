/*
 * Records whether one analysis unit can reuse its earlier result or must be reanalyzed, and why.
 * The compact constructor enforces that REANALYZE always carries a reason and HIT never does, so
 * only these two shapes can exist. The hit and reanalyze factories build each shape, with hit
 * fixing detail to the empty string.
 */
package tgen.spi;

import java.util.Optional;

/**
 * 분석 단위 하나의 재사용 판정 결과 — 적중이거나, <em>사유를 단</em> 재분석이다.
 *
 * <p>{@link ReuseKind#REANALYZE} 면 사유가 필수이고, {@link ReuseKind#HIT} 면 사유가 없어야 한다.
 *
 * @param unit 판정 대상 단위
 * @param kind 적중인가 재분석인가
 * @param reason 재분석 사유(없으면 {@link java.util.Optional#empty})
 * @param detail 상세(없으면 빈 문자열)
 */
public record ReuseDecision(AnalysisUnitKey unit, ReuseKind kind, Optional<ReanalyzeReason> reason, String detail) {

    /** 판정 결과 종류. */
    public enum ReuseKind {
        /** 적중. */
        HIT,
        /** 재분석 — 사유가 붙는다. */
        REANALYZE
    }

    /** 재분석 사유. */
    public enum ReanalyzeReason {
        /** 새 단위. */
        NEW,
        /** 단위 자신이 바뀌었다. */
        SELF_CHANGED,
        /** 이전 분석이 완전하지 않았다. */
        PREVIOUSLY_INCOMPLETE,
        /** 의존이 바뀌었다. */
        DEPENDENCY_CHANGED,
        /** 추적되지 않은 의존이 있다. */
        DEPENDENCY_UNTRACKED,
        /** 감사 결과가 불일치했다. */
        AUDIT_MISMATCH
    }

    /** 불변식 검증 — 사유 있는 재분석과 사유 없는 적중만이 존재할 수 있다. */
    public ReuseDecision {
        if (unit == null) throw new IllegalArgumentException("unit 은 null 일 수 없다");
        if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
        if (reason == null)
            throw new IllegalArgumentException("reason 은 null 일 수 없다(없으면 Optional.empty())");
        if (detail == null) throw new IllegalArgumentException("detail 은 null 일 수 없다(없으면 \"\")");
        // For example, kind REANALYZE with Optional.empty() throws here, while REANALYZE with
        // Optional.of(NEW) passes both checks.
        if (kind == ReuseKind.REANALYZE && reason.isEmpty())
            throw new IllegalArgumentException("REANALYZE 인데 사유가 없다 — 조용한 재분석 금지");
        if (kind == ReuseKind.HIT && reason.isPresent())
            throw new IllegalArgumentException("HIT 인데 재분석 사유가 있다: " + reason.get());
    }

    /** 적중 판정을 만든다. */
    public static ReuseDecision hit(AnalysisUnitKey unit) {
        return new ReuseDecision(unit, ReuseKind.HIT, Optional.empty(), "");
    }

    /** 재분석 판정을 만든다 — 사유는 필수다. */
    public static ReuseDecision reanalyze(AnalysisUnitKey unit, ReanalyzeReason reason, String detail) {
        // Checked before Optional.of, which would otherwise throw a NullPointerException on a null
        // reason.
        if (reason == null) throw new IllegalArgumentException("reason 은 null 일 수 없다");
        // A null detail is turned into the empty string here, whereas the constructor itself
        // rejects a null detail.
        return new ReuseDecision(unit, ReuseKind.REANALYZE, Optional.of(reason), detail == null ? "" : detail);
    }

    /** 적중 여부. */
    public boolean isHit() {
        return kind == ReuseKind.HIT;
    }
}
