/*
 * Declares a cache contract with four jobs: opening it against a config and a fingerprint,
 * recording dependency edges and name lookups per analysis unit, reporting stats, and persisting
 * through an Outcome.
 */
package tgen.spi;

import java.util.List;

import tgen.domain.common.Outcome;

/**
 * 분석 산출물 캐시.
 */
public interface AnalysisCache {

    CacheLoadResult open(CacheConfig config, GlobalFingerprint fingerprint);

    /** 무효화 판정에 쓰는 입력의 스냅샷. */
    InvalidationInputs snapshotForInvalidation();

    /** 분석 단위의 의존 엣지와 이름 조회 기록을 남긴다. */
    void recordDependencies(
        AnalysisUnitKey unit, List<DependencyEdge> causingDependencies, List<NameLookupRecord> nameLookups);

    CacheStats stats();

    /** 캐시를 저장한다. 결과는 {@link Outcome} 으로 돌려준다. */
    Outcome<CachePersistResult> persist();
}
