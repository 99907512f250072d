/*
 * Immutable token produced by LegacyLexer, whose texts in order rebuild the source and whose start
 * and end give its char range in the input.
 */
package tgen.infra.source;

/**
 * {@link LegacyLexer} 가 만드는 토큰. 주석·공백도 토큰으로 남으므로, 토큰 텍스트를 순서대로 이어 붙이면
 * 원본이 복원된다.
 *
 * @param kind 토큰 종류
 * @param text 원본 소스의 정확한 글자
 * @param start 입력에서의 시작 오프셋(char 단위, 포함). {@code 0} 이상
 */
public record LegacyToken(Kind kind, String text, int start) {

    /** 토큰 종류. */
    public enum Kind {
        /** 주석. 식별자가 아니므로 치환 대상에서 제외된다. */
        COMMENT,
        /** 문자열·문자 리터럴. 내부 글자는 식별자가 아니다. */
        LITERAL,
        /** 식별자 또는 키워드(둘을 구분하지 않는다). 예약어 판정은 소비자가 문맥으로 한다. */
        WORD,
        /** 분리자·연산자 구두점. */
        PUNCT,
        /** 공백. */
        WHITESPACE
    }

    /**
     * Rejects a null kind, null text or negative start; empty text is accepted and gives end()
     * equal to start.
     */
    public LegacyToken {
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (text == null) {
            throw new IllegalArgumentException("text 는 null 일 수 없다");
        }
        if (start < 0) {
            throw new IllegalArgumentException("start 는 0 이상이어야 한다: " + start);
        }
    }

    /** 입력에서의 끝 오프셋(exclusive) = start + text.length(). */
    public int end() {
        // Example: start 10 with text enum gives 14.
        return start + text.length();
    }
}
