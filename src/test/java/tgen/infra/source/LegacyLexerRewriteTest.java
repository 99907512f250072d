/*
 * The token kinds of LegacyLexer as LegacyIdentifierRewriter sees them: words inside comments and
 * literals are never renamed, identifiers with _ and $ stay whole, punctuation is one character
 * each, unterminated comments and literals still become tokens, and everything else comes back
 * exactly as written.
 */
package tgen.infra.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import tgen.domain.framework.SourceLevel;

class LegacyLexerRewriteTest {

    private static String rewrite(String src) {
        return new LegacyIdentifierRewriter().rewrite(src, SourceLevel.parse("1.4")).rewrittenText();
    }

    @Test
    void commentsAndLiteralsKeepTheirWords() {
        String src = "class A {\r\n"
                + "  int enum = 1; // enum = 2;\r\n"
                + "  /* enum; */ String s = \"enum;\\\" enum;\"; char c = '\\'';\n"
                + "  String t = \"\"\"\n    enum;\n    \"\"\"; double d = 1.5e+3;\n"
                + "  int f() { return enum; }\n}\n";
        String expected = src.replace("int enum =", "int enum__tg =").replace("return enum;", "return enum__tg;");
        assertEquals(expected, rewrite(src));
    }

    @Test
    void wordsStayWholeAndPunctuationIsOneCharacter() {
        // $enum and enum_x are single words, _ alone is one; '==' gives '=' right after enum.
        String src = "int $enum = 1, enum_x = 2, _ = 0; if (enum == 1) { x = a >> 1; }";
        assertEquals("int $enum = 1, enum_x = 2, ___tg = 0; if (enum__tg == 1) { x = a >> 1; }", rewrite(src));
        String onlyWords = "int $enum = 1, enum_x = 2;";
        assertFalse(new LegacyIdentifierRewriter().rewrite(onlyWords, SourceLevel.parse("1.4")).changed());
    }

    @Test
    void unterminatedCommentAndLiteralStillBecomeTokens() {
        // The string ends at the line break, so the next line is lexed again.
        String open = "String s = \"enum;\nint enum = 3; /* enum = 4;";
        assertEquals("String s = \"enum;\nint enum__tg = 3; /* enum = 4;", rewrite(open));
    }
}
