/*
 * Outcome of invalidation: a reuse decision per unit, the units deleted, and how many propagation
 * rounds ran. The counting methods read the decision map, splitting it into hits and reanalyses
 * and by reanalysis reason.
 */
package tgen.spi;

import java.util.List;
import java.util.Map;

/**
 * 무효화 판정 결과.
 *
 * @param decisions             단위별 재사용 판정
 * @param deleted               삭제된 단위
 * @param propagationIterations 전파 반복 횟수(>= 0)
 */
public record InvalidationResult(
        Map<AnalysisUnitKey, ReuseDecision> decisions,
        List<AnalysisUnitKey> deleted,
        int propagationIterations) {

    public InvalidationResult {
        if (decisions == null) {
            throw new IllegalArgumentException("decisions 는 null 일 수 없다");
        }
        if (deleted == null) {
            throw new IllegalArgumentException("deleted 는 null 일 수 없다");
        }
        if (propagationIterations < 0) {
            throw new IllegalArgumentException("propagationIterations 는 음수일 수 없다: " + propagationIterations);
        }
        // Copied after the checks; Map.copyOf and List.copyOf also reject null keys, values or
        // elements with NullPointerException.
        decisions = Map.copyOf(decisions);
        deleted = List.copyOf(deleted);
    }

    /** 재사용 적중 건수. */
    public long hitCount() {
        return decisions.values().stream().filter(ReuseDecision::isHit).count();
    }

    /** 재분석 건수. */
    public long reanalyzeCount() {
        return decisions.values().stream().filter(d -> !d.isHit()).count();
    }

    /** 주어진 사유의 재분석 건수. */
    public long reanalyzeCount(ReuseDecision.ReanalyzeReason reason) {
        if (reason == null) {
            throw new IllegalArgumentException("reason 은 null 일 수 없다");
        }
        // A decision whose reason() is empty is not counted.
        return decisions.values().stream()
                .filter(d -> d.reason().map(r -> r == reason).orElse(false))
                .count();
    }

    /** 판정 수 == 적중 + 재분석. */
    public boolean conservationHolds() {
        // Holds by construction, since reanalyzeCount() counts exactly the decisions hitCount()
        // leaves out; for example 5 decisions with 3 hits give 3 + 2 = 5.
        return decisions.size() == hitCount() + reanalyzeCount();
    }
}
