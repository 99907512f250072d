/*
 * Holds non-negative event counts keyed by reason code, plus per-stage input and output counts
 * keyed by stage name. The compact constructor routes each map through a copy helper. The helper
 * rejects null maps, null keys and null or negative values, and stores an unmodifiable
 * insertion-ordered copy, so readers such as countOf always see a fixed snapshot.
 */
package tgen.domain.report;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import tgen.domain.common.ReasonCode;

/**
 * 사건 코드별 건수와 단계별 입력/출력 건수 — 순수 집계다.
 *
 * <p>모든 사전 필드는 불변으로 방어 복사된다(LinkedHashMap으로 복사해 삽입 순서 보존).
 * 값은 0 이상이어야 하며, 사전에 없는 코드는 {@link #countOf}에서 0으로 센다.
 */
public record Counters(
        Map<ReasonCode, Integer> byReason,
        Map<String, Integer> stageInputs,
        Map<String, Integer> stageOutputs) {

    public Counters {
        // Each component is reassigned to its validated copy; the name passed to copyStages
        // appears only in error messages.
        byReason = copyReasons(byReason);
        stageInputs = copyStages(stageInputs, "stageInputs");
        stageOutputs = copyStages(stageOutputs, "stageOutputs");
    }

    /** 세 사전이 모두 비어 있고 변경 불가인 값. */
    public static Counters empty() {
        // Empty maps pass validation and yield empty unmodifiable copies.
        return new Counters(Map.of(), Map.of(), Map.of());
    }

    /** 이 사건의 건수, 측정된 적 없으면 0. */
    public int countOf(ReasonCode reason) {
        if (reason == null) {
            throw new IllegalArgumentException("reason 은 null 일 수 없다");
        }
        // Absent codes read as 0, so a code never recorded and one recorded with 0 look the same
        // here.
        return byReason.getOrDefault(reason, 0);
    }

    private static Map<ReasonCode, Integer> copyReasons(Map<ReasonCode, Integer> src) {
        if (src == null) {
            throw new IllegalArgumentException("byReason 은 null 일 수 없다(없으면 빈 맵)");
        }
        Map<ReasonCode, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<ReasonCode, Integer> e : src.entrySet()) {
            if (e.getKey() == null) {
                throw new IllegalArgumentException("byReason 에 null 키가 있다");
            }
            // E.g. {X=-1} fails here with key and value in the message; a null value fails the
            // same way.
            if (e.getValue() == null || e.getValue() < 0) {
                throw new IllegalArgumentException(
                        "byReason[" + e.getKey() + "] 는 0 이상이어야 한다: " + e.getValue());
            }
            out.put(e.getKey(), e.getValue());
        }
        return Collections.unmodifiableMap(out);
    }

    private static Map<String, Integer> copyStages(Map<String, Integer> src, String field) {
        if (src == null) {
            throw new IllegalArgumentException(field + " 는 null 일 수 없다(없으면 빈 맵)");
        }
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : src.entrySet()) {
            if (e.getKey() == null) {
                throw new IllegalArgumentException(field + " 에 null 키가 있다");
            }
            if (e.getValue() == null || e.getValue() < 0) {
                throw new IllegalArgumentException(
                        field + "[" + e.getKey() + "] 는 0 이상이어야 한다: " + e.getValue());
            }
            out.put(e.getKey(), e.getValue());
        }
        return Collections.unmodifiableMap(out);
    }
}
