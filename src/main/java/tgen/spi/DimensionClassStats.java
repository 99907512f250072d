/*
 * Per-class statistics for one dimension: how many cases it produced and how they split across
 * dispositions. The constructor checks both values and stores the map as an unmodifiable copy;
 * empty() gives the zero value.
 */
package tgen.spi;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import tgen.domain.branch.Disposition;

/**
 * 한 클래스에 대한 차원 기여 통계.
 *
 * @param caseCount        차원이 만든 케이스 수(>= 0)
 * @param dispositionCounts 방법 분포(복사본 보유, 건수 >= 0. 없으면 빈 맵. null 금지)
 */
public record DimensionClassStats(int caseCount, Map<Disposition, Integer> dispositionCounts) {

    public DimensionClassStats {
        if (caseCount < 0) {
            throw new IllegalArgumentException("caseCount 는 0 이상이어야 한다: " + caseCount);
        }
        if (dispositionCounts == null) {
            throw new IllegalArgumentException("dispositionCounts 는 null 일 수 없다(없으면 빈 맵)");
        }
        // A LinkedHashMap keeps the caller's iteration order and lets each entry be checked before
        // it is kept.
        Map<Disposition, Integer> copy = new LinkedHashMap<>();
        for (Map.Entry<Disposition, Integer> e : dispositionCounts.entrySet()) {
            if (e.getKey() == null) {
                throw new IllegalArgumentException("dispositionCounts 에 null 키가 있다");
            }
            // The null check comes first, so the < 0 comparison never unboxes a null.
            if (e.getValue() == null || e.getValue() < 0) {
                throw new IllegalArgumentException("dispositionCounts[" + e.getKey() + "] 는 0 이상이어야 한다: " + e.getValue());
            }
            copy.put(e.getKey(), e.getValue());
        }
        dispositionCounts = Collections.unmodifiableMap(copy);
    }

    public static DimensionClassStats empty() {
        return new DimensionClassStats(0, Map.of());
    }
}
