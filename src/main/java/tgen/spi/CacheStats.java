/*
 * Holds the cache counters for one run. discardReason uses "" instead of null, and the numeric
 * fields are not range-checked.
 */
package tgen.spi;

/**
 * 캐시 관측 집계. 재분석은 원인 4종(셀프, 불완전, 의존, 신규)으로 나눠 센다.
 */
public record CacheStats(
    CacheLoadResult.State state,
    String discardReason,
    long totalUnits,
    long hits,
    long reanalyzedSelf,
    long reanalyzedIncomplete,
    long reanalyzedDependency,
    long reanalyzedNew,
    long deletedUnits,
    int propagationIterations,
    long auditSampled,
    long auditMismatch,
    long cacheBytes,
    long cacheRows,
    boolean fastFingerprint) {

    public CacheStats {
        if (state == null) {
            throw new IllegalArgumentException("state 는 null 일 수 없다");
        }
        if (discardReason == null) {
            throw new IllegalArgumentException("discardReason 은 null 일 수 없다(없으면 \"\")");
        }
    }

    public long reanalyzed() {
        // Sums the four re-analysis causes with plain long addition.
        return reanalyzedSelf + reanalyzedIncomplete + reanalyzedDependency + reanalyzedNew;
    }

    /**
     * 보존칙 불변식: {@code totalUnits == hits + reanalyzed()}.
     */
    public boolean conservationHolds() {
        // Example: totalUnits 10, hits 6 and 4 re-analyzed holds. A unit counted twice or not at
        // all makes it false.
        return totalUnits == hits + reanalyzed();
    }
}
