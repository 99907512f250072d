/*
 * Counts diagnostics by reason code in one pass and tallies codes absent from ReasonCodes.ALL
 * separately. It orders the result with catalog codes first in catalog order, then unknown codes
 * alphabetically. Census carries these counts together with the counted total and the input size,
 * so isComplete can compare them.
 */
package tgen.domain.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;

/**
 * {@link Diagnostic} 목록을 reason 코드별로 집계하고 카탈로그와 대조하는 정적 유틸.
 */
public final class ReasonCodeCensus {

    private ReasonCodeCensus() {
        throw new AssertionError("정적 유틸 — 인스턴스화 금지");
    }

    /**
     * 코드별 집계 결과. countsByCode는 카탈로그 선언 순서(미지 코드는 그 뒤에 사전순)로 정렬된
     * 코드→건수, unknownCodes는 카탈로그(ReasonCodes.ALL)에 없는 코드만 별도 카운트,
     * totalCounted는 입력 집계 총합, inputSize는 입력 목록의 원 크기(손실 대조용).
     */
    public record Census(
            Map<String, Integer> countsByCode,
            Map<String, Integer> unknownCodes,
            int totalCounted,
            int inputSize) {

        /** totalCounted==inputSize && unknownCodes.isEmpty() — 어떤 항목도 잃지 않았고 미지 코드도 없음. */
        public boolean isComplete() {
            // For a Census built by census the loop counts every element, so totalCounted always
            // equals inputSize and completeness then depends only on unknownCodes.
            return totalCounted == inputSize && unknownCodes.isEmpty();
        }
    }

    /**
     * 코드별 건수를 센다. null 원소는 접근 시 NPE로 드러난다 — 입력 계약 밖.
     * 카탈로그 코드는 ReasonCodes.ALL 선언 순서, 미지 코드는 그 뒤에 사전순으로 놓인다.
     */
    public static Census census(List<Diagnostic> diagnostics) {
        if (diagnostics == null) {
            throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        }

        // 카탈로그 코드 → 선언 순번.
        Map<String, Integer> catalogOrder = new LinkedHashMap<>();
        // A code's position in ReasonCodes.ALL becomes its sort key.
        int i = 0;
        for (ReasonCode rc : ReasonCodes.ALL) {
            catalogOrder.put(rc.code(), i++);
        }

        Map<String, Integer> raw = new LinkedHashMap<>();
        Map<String, Integer> unknown = new LinkedHashMap<>();
        int total = 0;
        for (Diagnostic d : diagnostics) {
            // A null element or a null reason throws NullPointerException here.
            String code = d.reason().code();
            raw.merge(code, 1, Integer::sum);
            total++;
            // Unknown codes are counted in both maps, so they also appear in countsByCode.
            if (!catalogOrder.containsKey(code)) {
                unknown.merge(code, 1, Integer::sum);
            }
        }

        // 카탈로그순 정렬 후 LinkedHashMap으로 복사해 순서를 보존한다.
        List<String> keys = new ArrayList<>(raw.keySet());
        // E.g. catalog order A, B with codes seen as Z, B, Y, A gives A, B, Y, Z.
        keys.sort((a, b) -> {
            Integer ia = catalogOrder.get(a);
            Integer ib = catalogOrder.get(b);
            if (ia != null && ib != null) return Integer.compare(ia, ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);          // 미지 코드끼리는 사전순
        });
        Map<String, Integer> ordered = new LinkedHashMap<>();
        for (String k : keys) {
            ordered.put(k, raw.get(k));
        }

        // unknownCodes keeps first-seen order and is not sorted.
        return new Census(
                Collections.unmodifiableMap(ordered),
                Collections.unmodifiableMap(unknown),
                total,
                diagnostics.size());
    }
}
