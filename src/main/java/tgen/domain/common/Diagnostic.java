/*
 * Describes one problem found during analysis: its severity, a structured reason code, readable
 * text, where it happened, the subject involved and any linked requirement ids. The constructor
 * rejects null in every field except location. It also freezes the id list, so a caller's later
 * change to its own list cannot alter a Diagnostic.
 */
package tgen.domain.common;

import java.util.List;

/**
 * 진단 항목 최소 규격: 문제가 생겼을때 원인.
 * @param severity  심각도
 * @param reason    사유 코드
 * @param message   사람이 읽는 설명
 * @param location  위치
 * @param subject   문제를 일으킨 대상 ("" 가능)
 * @param requirementIds 근거 요구사항 ID (없으면 빈 리스트, null 원소는 담을 수 없다)
 */
public record Diagnostic(Severity severity,
                         ReasonCode reason,
                         String message,
                         SourceLocation location,
                         String subject,
                         List<String> requirementIds) {

    public Diagnostic {
        if (severity == null) {
            throw new IllegalArgumentException("severity 는 null 일 수 없다");
        }
        if (reason == null) {
            throw new IllegalArgumentException("reason 은 null 일 수 없다");
        }
        if (message == null) {
            throw new IllegalArgumentException("message 는 null 일 수 없다");
        }
        if (subject == null) {
            throw new IllegalArgumentException("subject 는 null 일 수 없다(없으면 \"\")");
        }
        if (requirementIds == null) {
            throw new IllegalArgumentException("requirementIds 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Each id is checked before copying because List.copyOf would throw NullPointerException
        // on a null element instead of the IllegalArgumentException used elsewhere.
        for (String id : requirementIds) {
            if (id == null) {
                throw new IllegalArgumentException(
                        "requirementIds 에 null 원소가 있다: " + requirementIds);
            }
        }

        // 불변성을 위해 리스트를 방어적 복사한다.
        requirementIds = List.copyOf(requirementIds);
    }
}
