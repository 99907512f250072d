/*
 * Holds an ordered composition of parts plus alternative compositions, and answers shape questions
 * about it. Alternatives are ComposedValues themselves, so they form a tree whose every node keeps
 * the same non-empty, null-free invariants.
 */
package tgen.domain.branch;

import java.util.List;

/**
 * 조립 상수식으로 만들어지는 값.
 *
 * @param parts 조립을 구성하는 부분들(순서대로, 1건 이상)
 * @param alternatives 다른 조립 후보들(없으면 빈 목록)
 */
public record ComposedValue(List<ComposedPart> parts, List<ComposedValue> alternatives) {
    public ComposedValue {
        if (parts == null) throw new IllegalArgumentException("parts 는 null 일 수 없다");
        // Rejecting an empty list also keeps allFixed from being vacuously true.
        if (parts.isEmpty()) throw new IllegalArgumentException(
                "parts 는 1건 이상이어야 한다(조각 없는 합성은 없다)");
        for (ComposedPart p : parts) if (p == null) throw new IllegalArgumentException("parts 에 null 원소가 있다");
        if (alternatives == null) throw new IllegalArgumentException(
                "alternatives 는 null 일 수 없다(없으면 빈 목록)");
        for (ComposedValue a : alternatives) if (a == null) throw new IllegalArgumentException(
                "alternatives 에 null 원소가 있다");
        // Both lists are stored as unmodifiable copies, so the checks above still hold after
        // construction.
        parts = List.copyOf(parts);
        alternatives = List.copyOf(alternatives);
    }

    /** 모르는 부분이 하나라도 있는가. */
    public boolean hasUnknownPart() {
        // Only this composition's own parts are examined; alternatives are not searched, and the
        // same holds for the two methods below.
        return parts.stream().anyMatch(ComposedPart.UnknownPart.class::isInstance);
    }

    /** 입력 부분이 하나라도 있는가. */
    public boolean hasInputPart() {
        return parts.stream().anyMatch(ComposedPart.InputPart.class::isInstance);
    }

    /** 전부 정적 상수로 접힌 부분인가. */
    public boolean allFixed() {
        return parts.stream().allMatch(ComposedPart.FixedPart.class::isInstance);
    }

    /**
     * 세 부분 종류 각각을 고정 플레이스홀더로 평탄화한 조립 모양 — 값은 빼고 조립 구조의 형태만 남긴다.
     */
    public String templateText() {
        // Values are dropped. For example, the parts fixed, input, unknown give
        // "<const><input><?>", so compositions with the same structure produce the same text
        // regardless of the actual values.
        StringBuilder sb = new StringBuilder();
        for (ComposedPart p : parts) {
            if (p instanceof ComposedPart.FixedPart) sb.append("<const>");
            else if (p instanceof ComposedPart.InputPart) sb.append("<input>");
            else sb.append("<?>");
        }
        return sb.toString();
    }
}
