/*
 * Gathers everything needed to decide which analysis units must be redone: current units and
 * fingerprints, the prior cache state, each unit's dependency edges and name lookups with the
 * current target hashes and lookup results, the untracked units, and the keys each unit produces.
 * The constructor only null-checks and copies each collection; it does not check that the maps and
 * sets agree with one another.
 */
package tgen.spi;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 무효화 판정 입력. 모든 컬렉션은 null 금지이며 불변 복사본으로 보유한다.
 *
 * @param currentUnits        현재 분석 단위
 * @param currentFingerprints 현재 지문
 * @param prior               이전 캐시 상태
 * @param dependencies        단위별 의존 엣지
 * @param currentTargetHashes 현재 대상 해시
 * @param lookups             단위별 이름 조회 기록
 * @param currentLookupResults 현재 조회 결과
 * @param untracked            추적되지 않는 단위
 * @param produces             단위가 생산하는 대상 키
 */
public record InvalidationInputs(
        Set<AnalysisUnitKey> currentUnits,
        Map<AnalysisUnitKey, UnitFingerprint> currentFingerprints,
        Map<AnalysisUnitKey, CacheUnitState> prior,
        Map<AnalysisUnitKey, List<DependencyEdge>> dependencies,
        Map<String, String> currentTargetHashes,
        Map<AnalysisUnitKey, List<NameLookupRecord>> lookups,
        Map<String, String> currentLookupResults,
        Set<AnalysisUnitKey> untracked,
        Map<AnalysisUnitKey, Set<String>> produces) {

    public InvalidationInputs {
        currentUnits = copySet(currentUnits, "currentUnits");
        currentFingerprints = copyMap(currentFingerprints, "currentFingerprints");
        prior = copyMap(prior, "prior");
        dependencies = copyMap(dependencies, "dependencies");
        currentTargetHashes = copyMap(currentTargetHashes, "currentTargetHashes");
        lookups = copyMap(lookups, "lookups");
        currentLookupResults = copyMap(currentLookupResults, "currentLookupResults");
        untracked = copySet(untracked, "untracked");
        produces = copyMap(produces, "produces");
    }

    /**
     * Set.copyOf gives an unmodifiable set and throws NullPointerException on a null element, so a
     * null inside fails with a different exception than a null set.
     */
    private static <K> Set<K> copySet(Set<K> s, String name) {
        if (s == null) {
            throw new IllegalArgumentException(name + " 는 null 일 수 없다(없으면 빈 집합)");
        }
        return Set.copyOf(s);
    }

    /**
     * Shallow copy: nested list and set values are kept as passed.
     */
    private static <K, V> Map<K, V> copyMap(Map<K, V> m, String name) {
        if (m == null) {
            throw new IllegalArgumentException(name + " 는 null 일 수 없다(없으면 빈 맵)");
        }
        return Map.copyOf(m);
    }
}
