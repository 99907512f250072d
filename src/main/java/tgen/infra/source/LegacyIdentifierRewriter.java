/*
 * Lexes the source with LegacyLexer, marks each WORD token spelled enum, assert or _ that is used
 * as an identifier at its position, and rebuilds the text by joining the tokens with each marked
 * one swapped for a generated name. Names are chosen once per distinct word, checked against every
 * WORD already in the file, so one spelling maps to one replacement throughout. While emitting, it
 * tracks the rewritten line and column and records each growth in a PositionMap so that reported
 * columns can be mapped back. The result carries the text, that map, the generated-to-original
 * name map and one INFO diagnostic.
 */
package tgen.infra.source;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.framework.SourceLevel;

/**
 * 구JDK 가 식별자로 허용하던 {@code enum}/{@code assert}/{@code _} 를, 식별자 사용 위치에서 고유 이름
 * ({@code 이름__tg}, 겹치면 {@code 이름__tgN})으로 치환하는 <b>사전 패스</b> (R10-2). 원본 파일은 건드리지 않고
 * 메모리 문자열만 만든다.
 *
 * <ul>
 *   <li>'{@code assert}' — 설정 소스레벨의 feature 가 4 미만이면 항상 식별자. 그 외에는 앞 토큰이 {@code .} 이거나
 *       다음 토큰이 {@code = ; , ) . [} 일 때 식별자로 본다.</li>
 *   <li>'{@code enum}' — 다음 토큰이 {@code = ; , ) . [ ] :} 이거나, 앞 토큰이 {@code .} 이거나, 타입명 자리 뒤에서
 *       다음 토큰이 {@code = ; , )} 일 때 식별자로 본다.</li>
 *   <li>'{@code _}' — 항상 식별자로 본다.</li>
 * </ul>
 * 주석·리터럴은 WORD 토큰이 아니므로 치환 대상이 아니다.
 */
public final class LegacyIdentifierRewriter {

    private final LegacyLexer lexer = new LegacyLexer();

    /**
     * @param originalText 원본 소스 텍스트
     * @param configuredLevel 설정 소스레벨
     * @return 치환 결과(변경 없으면 원본을 그대로, changed=false)
     * @throws IllegalArgumentException originalText/configuredLevel 가 null 일 때
     */
    public RewriteResult rewrite(String originalText, SourceLevel configuredLevel) {
        if (originalText == null) {
            throw new IllegalArgumentException("originalText 는 null 일 수 없다");
        }
        if (configuredLevel == null) {
            throw new IllegalArgumentException("configuredLevel 은 null 일 수 없다");
        }

        // Rebuilding relies on the token texts, including whitespace and comments, joining back
        // into the exact input, so only marked tokens differ in the output.
        List<LegacyToken> tokens = lexer.lex(originalText);

        // 파일에 이미 존재하는 모든 식별자(치환 후보가 기존 이름·생성 이름과 충돌하지 않게)
        Set<String> existingIdents = new HashSet<>();
        // Every WORD is collected, keywords included, so a generated name never collides with a
        // word already in the file; if the file already contains enum__tg, enum becomes enum__tg2.
        for (LegacyToken t : tokens) {
            if (t.kind() == LegacyToken.Kind.WORD) {
                existingIdents.add(t.text());
            }
        }

        // 토큰 위치별로 "이 위치에서는 식별자다"라는 판정
        boolean[] isIdentUse = new boolean[tokens.size()];
        boolean anyIdent = false;
        // Only the three legacy spellings are judged, and each decision looks at the nearest
        // significant tokens, so whitespace or comments between them do not change the verdict.
        for (int i = 0; i < tokens.size(); i++) {
            LegacyToken t = tokens.get(i);
            if (t.kind() != LegacyToken.Kind.WORD) {
                continue;
            }
            String w = t.text();
            boolean ident;
            switch (w) {
                case "enum" -> ident = isEnumIdentifier(tokens, i);
                case "assert" -> ident = isAssertIdentifier(tokens, i, configuredLevel);
                case "_" -> ident = true; // 레벨과 무관하게 항상 치환
                default -> ident = false;
            }
            isIdentUse[i] = ident;
            anyIdent = anyIdent || ident;
        }

        // When nothing qualifies, the original string comes back untouched with changed=false, so
        // callers can skip column mapping entirely.
        if (!anyIdent) {
            // 변경 불필요 — 원본 그대로(빈 PositionMap, 빈 renamed).
            return new RewriteResult(originalText, false, PositionMap.builder().build(), Map.of(), List.of());
        }

        // 같은 이름(예: enum)이 여럿 등장해도 한 이름은 하나의 생성 이름으로만 치환한다(스코프 단순화).
        Map<String, String> replacementFor = new LinkedHashMap<>();
        Set<String> taken = new HashSet<>(existingIdents);
        // Names are assigned in order of first identifier use, and each choice joins taken so two
        // words never get the same name; occurrences judged to be keywords stay as written even
        // when other occurrences of the same word are renamed.
        for (int i = 0; i < tokens.size(); i++) {
            if (!isIdentUse[i]) {
                continue;
            }
            String w = tokens.get(i).text();
            if (!replacementFor.containsKey(w)) {
                String repl = chooseReplacement(w, taken);
                replacementFor.put(w, repl);
                taken.add(repl);
            }
        }

        // 토큰을 순서대로 이어 붙여 재작성 텍스트를 만들고, 치환으로 늘어난 길이를 라인별로 기록한다.
        StringBuilder sb = new StringBuilder(originalText.length() + 16);
        PositionMap.Builder pm = PositionMap.builder();
        Map<String, String> renamed = new LinkedHashMap<>();
        // line and col follow the rewritten text; because replacements never contain line breaks,
        // line numbers match the original and only columns shift.
        int line = 1;
        int col = 1; // 재작성 좌표계(1-based)
        int replacedCount = 0;

        for (int i = 0; i < tokens.size(); i++) {
            LegacyToken t = tokens.get(i);
            String text = t.text();
            if (isIdentUse[i]) {
                String repl = replacementFor.get(text);
                // Example: enum at column 5 becomes enum__tg, so an insert of length 4 is recorded
                // at column 9, and a token at rewritten column 14 maps back to original column 10.
                int insertCol = col + text.length();          // 원래 토큰 길이만큼 지난 지점에 추가분이 붙은 것으로 본다
                int addedLen = repl.length() - text.length();
                pm.addInsert(line, insertCol, addedLen);
                // Keyed by generated name; repeated uses of the same word overwrite the same
                // entry.
                renamed.put(repl, text);
                sb.append(repl);
                col += repl.length();
                replacedCount++;
            } else {
                // 그대로 출력하며 줄·열을 갱신한다
                for (int k = 0; k < text.length(); k++) {
                    char c = text.charAt(k);
                    if (c == '\n') {
                        line++;
                        col = 1;
                    } else if (c == '\r') {
                        // A lone \r counts as a line break; in \r\n the \r only advances the
                        // column and the following \n starts the new line, so the pair counts
                        // once.
                        if (k + 1 < text.length() && text.charAt(k + 1) == '\n') {
                            col++; // \r\n 은 뒤의 \n 에서 줄을 넘긴다
                        } else {
                            line++;
                            col = 1;
                        }
                    } else {
                        col++;
                    }
                }
                sb.append(text);
            }
        }

        List<Diagnostic> notes = new ArrayList<>();
        // The note reports how many occurrences were replaced and the renamed map, tagged R10-2.
        notes.add(new Diagnostic(Severity.INFO, ReasonCodes.PARSE_LEGACY_IDENT_REWRITTEN,
                "옛 식별자 전처리: 치환한 토큰 " + replacedCount + "개(" + renamed + ")", null, "", List.of("R10-2")));

        return new RewriteResult(sb.toString(), true, pm.build(), renamed, notes);
    }

    // ------------------------------------------------------------------------------------------
    // 위치별 역할 판정 — assert/enum
    // ------------------------------------------------------------------------------------------

    /** 이 feature 부터 {@code assert} 가 예약어다. */
    private static final int ASSERT_RESERVED_FEATURE = 4;

    /** {@code enum} 다음에 오면 식별자로 보는 토큰. */
    private static final Set<String> ENUM_NEXT_IDENT = Set.of("=", ";", ",", ")", ".", "[", "]", ":");

    /** 타입명 자리 뒤의 {@code enum} 다음에 오면 식별자로 보는 토큰. {@code (} 는 포함하지 않는다. */
    private static final Set<String> ENUM_NEXT_AFTER_TYPE = Set.of("=", ";", ",", ")");

    /** {@code assert} 다음에 오면 식별자로 보는 토큰. */
    private static final Set<String> ASSERT_NEXT_IDENT = Set.of("=", ";", ",", ")", ".", "[");

    /**
     * Examples: int enum = 1; (next is =), x.enum (previous is .) and case enum: (next is :) count
     * as identifiers, while enum Color { stays a keyword because the next token is a WORD. With no
     * following token, only a preceding . makes it an identifier.
     */
    private static boolean isEnumIdentifier(List<LegacyToken> tokens, int idx) {
        LegacyToken prev = prevSignificant(tokens, idx);
        LegacyToken next = nextSignificant(tokens, idx);
        String nextText = next == null ? null : next.text();
        if (nextText != null && ENUM_NEXT_IDENT.contains(nextText)) {
            return true;      // 변수·필드·배열 등 이름으로 쓰임
        }
        if (prev != null && ".".equals(prev.text())) {
            return true;      // 멤버 접근 `x.enum`
        }
        if (isTypeNamePosition(prev) && nextText != null && ENUM_NEXT_AFTER_TYPE.contains(nextText)) {
            return true;      // 타입명 자리 뒤 = ; , ) → 선언된 이름으로 추정
        }
        return false;
    }

    /**
     * Below the reserved feature every assert is renamed regardless of context. Otherwise assert x
     * > 0; stays a keyword because the next token is a WORD, and assert(cond); stays a keyword
     * because ( is not in the next-token set, while flag.assert or assert = true are renamed.
     */
    private static boolean isAssertIdentifier(List<LegacyToken> tokens, int idx, SourceLevel level) {
        if (level.level().feature() < ASSERT_RESERVED_FEATURE) {
            return true; // 1.4 미만 설정에서는 assert 가 항상 식별자
        }
        LegacyToken prev = prevSignificant(tokens, idx);
        LegacyToken next = nextSignificant(tokens, idx);
        String nextText = next == null ? null : next.text();
        if (prev != null && ".".equals(prev.text())) {
            return true;      // `x.assert`
        }
        if (nextText != null && ASSERT_NEXT_IDENT.contains(nextText)) {
            return true;      // 이름으로 쓰임
        }
        if (isTypeNamePosition(prev) && nextText != null && ASSERT_NEXT_IDENT.contains(nextText)) {
            return true;      // 타입명 자리 뒤 → 필드/변수로 추정
        }
        return false;
    }

    /** 앞 토큰이 타입명의 끝일 수 있는가(WORD, 또는 배열·제네릭을 닫는 {@code ]}/{@code >}). */
    private static boolean isTypeNamePosition(LegacyToken prev) {
        if (prev == null) {
            return false;
        }
        // Any WORD qualifies, keywords included; the token kind alone decides.
        if (prev.kind() == LegacyToken.Kind.WORD) {
            return true;
        }
        return "]".equals(prev.text()) || ">".equals(prev.text());
    }

    /**
     * Walks backward over WHITESPACE and COMMENT tokens; null at the start of the file makes every
     * caller's check fail.
     */
    private static LegacyToken prevSignificant(List<LegacyToken> tokens, int idx) {
        for (int i = idx - 1; i >= 0; i--) {
            LegacyToken t = tokens.get(i);
            if (t.kind() != LegacyToken.Kind.WHITESPACE && t.kind() != LegacyToken.Kind.COMMENT) {
                return t;
            }
        }
        return null;
    }

    /**
     * Walks forward over WHITESPACE and COMMENT tokens; null at the end of the file makes every
     * next-token check fail.
     */
    private static LegacyToken nextSignificant(List<LegacyToken> tokens, int idx) {
        for (int i = idx + 1; i < tokens.size(); i++) {
            LegacyToken t = tokens.get(i);
            if (t.kind() != LegacyToken.Kind.WHITESPACE && t.kind() != LegacyToken.Kind.COMMENT) {
                return t;
            }
        }
        return null;
    }

    /** {@code original} 을 기존 이름과 안 겹치게 {@code original__tg}, 그래도 겹치면 {@code original__tg2}… 로 정한다. */
    private static String chooseReplacement(String original, Set<String> taken) {
        // Numbering starts at 2, so the first clash on enum__tg yields enum__tg2, then enum__tg3;
        // the loop ends because taken is finite.
        String base = original + "__tg";
        if (!taken.contains(base)) {
            return base;
        }
        int n = 2;
        while (taken.contains(original + "__tg" + n)) {
            n++;
        }
        return original + "__tg" + n;
    }
}
