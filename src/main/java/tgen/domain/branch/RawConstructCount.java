/*
 * Records how many constructs of each ConstructKind one branch owner has, split into direct and
 * nested counts. The compact constructor rejects a null owner and passes each map through
 * copyCounts. copyCounts validates every entry and returns an unmodifiable copy that keeps the
 * caller's order, so later changes to the caller's maps cannot reach the record. total() then adds
 * up both maps.
 */
package tgen.domain.branch;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 한 분기대상의 raw 구조 개수(owner별 {@link ConstructKind} 빈도).
 *
 * <p>{@code total()}은 {@code direct}와 {@code nested}를 합한다. 두 맵은 unmodifiableMap으로 방어복사한다.
 *
 * @param owner  분기대상(null 아님)
 * @param direct 직속 구조 개수(null 아님, 개수 ≥ 0, 빈 맵 가능)
 * @param nested 중첩 구조 개수(null 아님, 개수 ≥ 0, 빈 맵 가능)
 */
public record RawConstructCount(BranchOwner owner, Map<ConstructKind, Integer> direct,
                                Map<ConstructKind, Integer> nested) {
    public RawConstructCount {
        if (owner == null) throw new IllegalArgumentException("owner 는 null 일 수 없다");
        // Reassigning the component parameters makes the accessors return the validated copies
        // rather than the caller's maps.
        direct = copyCounts(direct, "direct");
        nested = copyCounts(nested, "nested");
    }

    /** 전체 구조 개수 — direct와 nested의 모든 개수를 합한다. */
    public int total() {
        // Example: a direct map with one kind at 2 and a nested map with two kinds at 1 and 3 give
        // 6; two empty maps give 0.
        int sum = 0;
        for (int v : direct.values()) sum += v;
        for (int v : nested.values()) sum += v;
        return sum;
    }

    private static Map<ConstructKind, Integer> copyCounts(Map<ConstructKind, Integer> counts, String name) {
        if (counts == null) {
            throw new IllegalArgumentException(name + " 은 null 일 수 없다(없으면 빈 맵)");
        }
        // LinkedHashMap keeps the caller's iteration order in the copy. A null key, null value or
        // negative count aborts the whole copy before anything is returned.
        Map<ConstructKind, Integer> copy = new LinkedHashMap<>();
        for (Map.Entry<ConstructKind, Integer> e : counts.entrySet()) {
            if (e.getKey() == null) {
                throw new IllegalArgumentException(name + " 에 null 키가 있다");
            }
            if (e.getValue() == null) {
                throw new IllegalArgumentException(name + " 에 null 값이 있다");
            }
            if (e.getValue() < 0) {
                throw new IllegalArgumentException(name + " 의 개수는 0 이상이어야 한다: " + e.getKey() + "=" + e.getValue());
            }
            copy.put(e.getKey(), e.getValue());
        }
        return Collections.unmodifiableMap(copy);
    }
}
