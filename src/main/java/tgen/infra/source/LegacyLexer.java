/*
 * Splits Java source text into LegacyTokens for LegacyIdentifierRewriter: comments, string, char
 * and text-block literals (numbers too), words, whitespace runs and single-character punctuation.
 * Every character lands in exactly one token, so the texts joined in order give back the input;
 * an unterminated comment or literal runs to the end of the line or input and is still a token.
 * The lexer keeps no state between calls, so one instance may be shared by parallel workers.
 */
package tgen.infra.source;

import java.util.ArrayList;
import java.util.List;

/**
 * 옛 식별자 전처리용 어휘 분석기. 키워드와 식별자를 구분하지 않고 모두 {@link LegacyToken.Kind#WORD}로,
 * 구두점은 한 글자씩 {@link LegacyToken.Kind#PUNCT}로 낸다({@code >>}·{@code ==}는 두 토큰).
 */
public final class LegacyLexer {

    /**
     * @param text 소스 텍스트
     * @return 입력 순서의 토큰 목록(텍스트를 이어 붙이면 입력과 같다)
     */
    public List<LegacyToken> lex(String text) {
        List<LegacyToken> out = new ArrayList<>();
        int n = text.length();
        int i = 0;
        while (i < n) {
            char c = text.charAt(i);
            char next = i + 1 < n ? text.charAt(i + 1) : '\0';
            int end;
            LegacyToken.Kind kind;
            if (Character.isWhitespace(c)) {
                end = i + 1;
                while (end < n && Character.isWhitespace(text.charAt(end))) end++;
                kind = LegacyToken.Kind.WHITESPACE;
            } else if (c == '/' && next == '/') {
                end = lineEnd(text, i);
                kind = LegacyToken.Kind.COMMENT;
            } else if (c == '/' && next == '*') {
                int close = text.indexOf("*/", i + 2);
                end = close < 0 ? n : close + 2;
                kind = LegacyToken.Kind.COMMENT;
            } else if (text.startsWith("\"\"\"", i)) {
                end = textBlockEnd(text, i + 3);
                kind = LegacyToken.Kind.LITERAL;
            } else if (c == '"' || c == '\'') {
                end = quotedEnd(text, i + 1, c);
                kind = LegacyToken.Kind.LITERAL;
            } else if (isDigit(c) || (c == '.' && isDigit(next))) {
                end = numberEnd(text, i);
                kind = LegacyToken.Kind.LITERAL;
            } else if (Character.isJavaIdentifierStart(text.codePointAt(i))) {
                end = i + Character.charCount(text.codePointAt(i));
                while (end < n && Character.isJavaIdentifierPart(text.codePointAt(end))) {
                    end += Character.charCount(text.codePointAt(end));
                }
                kind = LegacyToken.Kind.WORD;
            } else {
                end = i + 1;
                kind = LegacyToken.Kind.PUNCT;
            }
            out.add(new LegacyToken(kind, text.substring(i, end), i));
            i = end;
        }
        return out;
    }

    /** 줄 끝(개행 문자 앞) 또는 입력 끝. */
    private static int lineEnd(String text, int from) {
        int i = from;
        while (i < text.length() && text.charAt(i) != '\n' && text.charAt(i) != '\r') i++;
        return i;
    }

    /** 따옴표 리터럴의 끝 — 닫는 따옴표 뒤, 닫히지 않으면 줄 끝. 역슬래시는 다음 글자를 건너뛴다. */
    private static int quotedEnd(String text, int from, char quote) {
        int i = from;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') return i;
            if (c == '\\') {
                // 역슬래시 바로 뒤가 개행이면 리터럴은 그 줄에서 끝난다.
                if (i + 1 < text.length() && text.charAt(i + 1) != '\n' && text.charAt(i + 1) != '\r') i++;
            } else if (c == quote) {
                return i + 1;
            }
            i++;
        }
        return i;
    }

    /** 텍스트 블록의 끝 — 닫는 {@code """} 뒤, 닫히지 않으면 입력 끝. */
    private static int textBlockEnd(String text, int from) {
        int i = from;
        while (i < text.length()) {
            if (text.charAt(i) == '\\') {
                i += 2;
            } else if (text.startsWith("\"\"\"", i)) {
                return i + 3;
            } else {
                i++;
            }
        }
        return text.length();
    }

    /** 수 리터럴의 끝 — 숫자·글자·{@code _}·{@code .}, 지수 뒤의 부호까지. */
    private static int numberEnd(String text, int from) {
        boolean hex = text.startsWith("0x", from) || text.startsWith("0X", from);
        int i = from;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (isDigit(c) || Character.isLetter(c) || c == '_' || c == '.') {
                i++;
            } else if ((c == '+' || c == '-') && i > from && isExponent(text.charAt(i - 1), hex)) {
                i++;
            } else {
                break;
            }
        }
        return i;
    }

    private static boolean isExponent(char c, boolean hex) {
        return hex ? c == 'p' || c == 'P' : c == 'e' || c == 'E';
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
