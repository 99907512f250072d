/*
 * Records one string literal found in a method body with its ordinal, text and location. An empty
 * text is accepted, while a negative seq or null parts are refused.
 */
package tgen.domain.body;

import tgen.domain.common.SourceLocation;

/**
 * 본문에서 퍼올린 문자열 리터럴 — 본문 안 서수, 텍스트, 위치.
 */
public record NestedStringLiteral(
        int seq,
        String text,
        SourceLocation location
) {

    public NestedStringLiteral {
        if (seq < 0) throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        if (text == null) throw new IllegalArgumentException("text 는 null 일 수 없다");
        if (location == null) throw new IllegalArgumentException("location 은 null 일 수 없다");
    }
}
