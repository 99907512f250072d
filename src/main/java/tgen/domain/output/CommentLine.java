/*
 * Value object for one comment line: a kind, the text and an optional ReasonCode, none of them
 * null. CommentStmt wraps it when it is placed among statements.
 */
package tgen.domain.output;

import java.util.Optional;

import tgen.domain.common.ReasonCode;

/**
 * 주석 1줄 값 객체 — 종류({@link CommentKind}) + 본문 + 선택적 사유 코드.
 *
 * @param kind    주석 종류 (non-null)
 * @param text    본문 텍스트 (non-null — 빈 주석이면 빈 문자열)
 * @param reason  선택적 사유 코드 {@link Optional}. {@code null} 금지 —
 *                사유가 없으면 {@link Optional#empty()}.
 */
public record CommentLine(CommentKind kind, String text, Optional<ReasonCode> reason) {
    public CommentLine {
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        // Empty text is valid; only null is refused, so a comment with no words still carries a
        // kind.
        if (text == null) {
            throw new IllegalArgumentException("text 는 null 일 수 없다(빈 주석이면 빈 문자열)");
        }
        if (reason == null) {
            throw new IllegalArgumentException("reason 은 null 일 수 없다(없으면 Optional.empty())");
        }
    }
}
