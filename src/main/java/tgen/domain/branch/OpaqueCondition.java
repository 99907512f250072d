/*
 * Keeps a condition that could not be interpreted as its full source text plus a reason class and
 * a diagnostic, so it stays in the condition tree instead of being dropped.
 */
package tgen.domain.branch;

import tgen.domain.common.Diagnostic;

/**
 * 해석할 수 없던 조건. {@code sourceText} 에 원문 전문을 보존한다.
 *
 * @param sourceText 조건식의 전문 원문.
 * @param opaqueClass 사유 클래스.
 * @param why 이 분류의 사유를 남긴 진단.
 */
public record OpaqueCondition(String sourceText, OpaqueClass opaqueClass, Diagnostic why)
        implements Condition {
    public OpaqueCondition {
        // Only null is rejected; an empty source text is accepted.
        if (sourceText == null) throw new IllegalArgumentException("sourceText 는 null 일 수 없다");
        if (opaqueClass == null) throw new IllegalArgumentException("opaqueClass 는 null 일 수 없다");
        if (why == null) throw new IllegalArgumentException("why 는 null 일 수 없다");
    }
}
