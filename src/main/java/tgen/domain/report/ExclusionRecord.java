/*
 * Immutable exclusion record whose compact constructor rejects a null level or reason, a null or
 * empty subject, and a null detail.
 */
package tgen.domain.report;

import tgen.domain.common.ReasonCode;

/**
 * 한 항목의 배제 기록 — 수준, 대상, 사유 코드, 상세.
 *
 * <p>subject는 비어 있을 수 없고, detail은 없으면 빈 문자열이다.
 */
public record ExclusionRecord(
        ExclusionLevel level,
        String subject,
        ReasonCode reason,
        String detail) {

    public ExclusionRecord {
        if (level == null) {
            throw new IllegalArgumentException("level 은 null 일 수 없다");
        }
        if (subject == null || subject.isEmpty()) {
            throw new IllegalArgumentException("subject 는 null·빈 문자열일 수 없다");
        }
        if (reason == null) {
            throw new IllegalArgumentException("reason 은 null 일 수 없다");
        }
        // An absent detail must be passed as the empty string, never null.
        if (detail == null) {
            throw new IllegalArgumentException("detail 은 null 일 수 없다(없으면 빈 문자열)");
        }
    }
}
