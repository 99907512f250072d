package tgen.infra.source;

import java.util.List;

/** SKELETON — to be written. */
public final class LegacyLexer {
    public List<LegacyToken> lex(String text) {
        return List.of(new LegacyToken(LegacyToken.Kind.COMMENT, text, 0));
    }
}
