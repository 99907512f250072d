/*
 * Pairs a result value with how completely it was analyzed and the diagnostics that explain any
 * shortfall. The canonical constructor makes the completeness level and the gap list agree. The
 * three factory methods all route through it, so every instance passes the same checks.
 * isEmptyValue backs the rule that a not-analyzed result carries no content.
 */
package tgen.domain.common;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 부분결과 최소 규격: 값과 완료성을 동시에 갖는다.
 * 완료성은 분석여부와 결과의 완전성 두가지를 준다.
 * @param value 어떤 값을 가질 수 없다면 타입에 맞는 empty를 넣어야한다.
 * @param completeness 완료성
 * @param gaps 분석을 못한이유(있는경우)가 있다면 여기에 포함시킨다.
 * @param <T> 반환할 타입
 */
public record Analyzed<T>(T value,
                          Completeness completeness,
                          List<Diagnostic> gaps) {

    public enum Completeness { COMPLETE, PARTIAL, NOT_ANALYZED }

    public Analyzed {
        if (completeness == null) {
            throw new IllegalArgumentException("completeness 는 null 일 수 없다");
        }
        if (gaps == null) {
            throw new IllegalArgumentException("gaps 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (Diagnostic d : gaps) {
            if (d == null) {
                throw new IllegalArgumentException("gaps 에 null 원소가 있다");
            }
        }

        // COMPLETE must have no gaps, while PARTIAL and NOT_ANALYZED each need at least one
        // diagnostic, so partial(value, List.of()) throws.
        switch (completeness) {
        case COMPLETE -> {
            if (!gaps.isEmpty()) {
                throw new IllegalArgumentException(
                        "COMPLETE 인데 gaps 가 비어 있지 않다: " + gaps.size() + "건");
            }
        }
        case PARTIAL -> {
            if (gaps.isEmpty()) {
                throw new IllegalArgumentException(
                        "PARTIAL 인데 gaps 가 비어 있다 — 무엇을 못 봤는지 말해야 한다");
            }
        }
        case NOT_ANALYZED -> {
            if (gaps.isEmpty()) {
                throw new IllegalArgumentException(
                        "NOT_ANALYZED 인데 gaps 가 비어 있다 — 왜 못 봤는지 말해야 한다");
            }
            // NOT_ANALYZED also requires an empty value: notAnalyzed(List.of("x"), gaps) fails,
            // while notAnalyzed(Optional.empty(), gaps) passes.
            if (!isEmptyValue(value)) {
                throw new IllegalArgumentException(
                        "NOT_ANALYZED 인데 value 가 비어 있지 않다(못 봤다면서 값을 담을 수 없다)");
            }
        }
        }

        // 호출부에서 가변 리스트를 넘겨도 안전하도록 방어적 복사.
        gaps = List.copyOf(gaps);
    }

    /** 빠짐없이 분석했다 — gaps 없음. */
    public static <T> Analyzed<T> complete(T value) {
        return new Analyzed<>(value, Completeness.COMPLETE, List.of());
    }

    /** 부분 분석 — 무엇을 못 봤는지 gaps 로 단다. */
    public static <T> Analyzed<T> partial(T value, List<Diagnostic> gaps) {
        return new Analyzed<>(value, Completeness.PARTIAL, gaps);
    }

    /** 아직 분석하지 않음 — emptyValue 를 값으로 둔다(예: List.of()). */
    public static <T> Analyzed<T> notAnalyzed(T emptyValue, List<Diagnostic> gaps) {
        return new Analyzed<>(emptyValue, Completeness.NOT_ANALYZED, gaps);
    }

    /**
     * "빔"으로 보는 값인가. null, 빈 Collection/Map/Optional/배열은 빈 것이다.
     * 그 외 값 타입·원시 래퍼는 {@link List#of()} 같은 빈 값을 구성할 방법이 없으므로
     * 기본적으로 "차 있음"으로 본다 — 안쪽 필드만 빈 레코드 등은 보수적으로 통과.
     */
    private static boolean isEmptyValue(Object value) {
        // Null counts as empty, so notAnalyzed(null, gaps) is accepted.
        if (value == null) { return true; }
        if (value instanceof Collection<?> c) { return c.isEmpty(); }
        if (value instanceof Map<?, ?> m) { return m.isEmpty(); }
        if (value instanceof Optional<?> o) { return o.isEmpty(); }
        // Arrays are measured by length through reflection because primitive arrays are not
        // Collections; new int[0] is empty and new int[]{1} is not.
        if (value.getClass().isArray()) { return Array.getLength(value) == 0; }
        // Any other type, such as an Integer 0 or an empty String, counts as filled, so a
        // NOT_ANALYZED result holding one is rejected.
        return false;
    }
}
