/*
 * Finds parameter placeholders in SQL text and splits each into a property name plus an optional
 * jdbcType and javaType. The dialect fixed at construction picks one of two grammars. MyBatis 3
 * text is read as #{...} and ${...}, and every other dialect as inline #name# and $name$. Both
 * scanners walk the text left to right and pass each marker's inner text to parse with that
 * grammar's separator. Anything left open is reported through the unbalanced flag instead of an
 * exception.
 */
package tgen.infra.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.sqlmap.ParameterPlaceholder;
import tgen.domain.sqlmap.PlaceholderStyle;
import tgen.domain.sqlmap.SqlMapDialect;

public final class ParameterNotationScanner {

    /**
     * Holds the placeholders in source order and whether any marker was left open or, for iBATIS,
     * malformed; the list is stored as an unmodifiable copy.
     */
    public record ScanResult(List<ParameterPlaceholder> placeholders, boolean unbalanced) {
        public ScanResult {
            if (placeholders == null) {
                throw new IllegalArgumentException("placeholders 는 null 일 수 없다");
            }
            placeholders = List.copyOf(placeholders);
        }
    }

    private final SqlMapDialect dialect;

    /**
     * Creates a scanner for the given SqlMap dialect.
     *
     * <p>
     * The dialect selects the notation grammar: {@link SqlMapDialect#MYBATIS3}
     * scans {@code #{…}} / {@code ${…}} with comma inner syntax; {@link SqlMapDialect#IBATIS1} /
     * {@link SqlMapDialect#IBATIS2} scan inline {@code #name#} / {@code $name$} with colon
     * inner syntax.
     * </p>
     *
     * @param dialect the SqlMap dialect whose notation grammar to apply; non-null
     * @throws IllegalArgumentException when {@code dialect} is {@code null}
     */
    public ParameterNotationScanner(SqlMapDialect dialect) {
        if (dialect == null) {
            throw new IllegalArgumentException("dialect 는 null 일 수 없다");
        }
        this.dialect = dialect;
    }

    /**
     * Scans raw SQL text for parameter placeholders in the given dialect notation.
     *
     * <p>
     * Unclosed placeholders return {@link ScanResult#unbalanced()}{@code =true}
     * with all successfully parsed placeholders up to the unclosed marker included, never throw.
     * Empty MyBatis placeholders ({@code #{}}) are skipped. iBATIS {@code ##}/{@code $$}
     * escape sequences are consumed (not counted as placeholders).
     * </p>
     *
     * @param text raw SQL text possibly containing parameter placeholders; non-null
     * @return a {@link ScanResult} with the placeholders found and an unbalanced flag; never {@code null}
     * @throws IllegalArgumentException when {@code text} is {@code null}
     */
    public ScanResult scan(String text) {
        if (text == null) {
            throw new IllegalArgumentException("text 는 null 일 수 없다");
        }
        // Only MYBATIS3 uses the brace grammar; IBATIS1 and IBATIS2 both fall through to the
        // inline grammar.
        if (dialect == SqlMapDialect.MYBATIS3) {
            return scanMyBatis(text);
        }
        return scanIbatis(text);
    }

    /**
     * Scans MyBatis-style placeholders: {@code #{inner}}, {@code ${inner}}.
     *
     * <p>No escape sequences for {@code #{}}/{@code ${}}.</p>
     */
    private ScanResult scanMyBatis(String text) {
        List<ParameterPlaceholder> out = new ArrayList<>();
        boolean unbalanced = false;
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            // A sigil counts only when a brace follows it directly, so a lone # or $ in SQL is
            // passed over.
            if ((c != '#' && c != '$') || i + 1 >= n || text.charAt(i + 1) != '{') {
                i++;
                continue;
            }
            // The first closing brace ends the placeholder: for #{a{b}} the inner text is a{b and
            // the last brace is left as plain text.
            int close = text.indexOf('}', i + 2);
            if (close < 0) {
                // Unclosed — partial result, end of input.
                unbalanced = true;
                break;
            }
            // Example: for "id = #{ userId , jdbcType=INTEGER }" the trimmed inner text is "userId
            // , jdbcType=INTEGER". That parses into property userId with jdbcType INTEGER.
            String inner = text.substring(i + 2, close).trim();
            if (!inner.isEmpty()) {
                out.add(parse(inner, c == '#' ? PlaceholderStyle.BIND : PlaceholderStyle.SUBSTITUTE, ','));
            }
            // Scanning resumes after the closing brace, so sigils inside a consumed placeholder
            // are never rescanned.
            i = close + 1;
        }
        return new ScanResult(out, unbalanced);
    }

    /**
     * Scans iBATIS inline-style placeholders: {@code #name#}, {@code $name$}; escapes {@code ##}/{@code $$}.
     */
    private ScanResult scanIbatis(String text) {
        List<ParameterPlaceholder> out = new ArrayList<>();
        boolean unbalanced = false;
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (c != '#' && c != '$') {
                i++;
                continue;
            }
            // Escape sequence: ## or $$
            if (i + 1 < n && text.charAt(i + 1) == c) {
                i += 2;
                continue;
            }
            // Find closing same-sigil marker
            int close = text.indexOf(c, i + 1);
            if (close < 0) {
                unbalanced = true;
                break;
            }
            String inner = text.substring(i + 1, close).trim();
            // Empty or whitespace-containing inner text means the two sigils were unrelated, e.g.
            // "# a #". The flag is raised, but scanning carries on after the second sigil.
            if (inner.isEmpty() || hasWhitespace(inner)) {
                // Not a placeholder — flag as unbalanced and skip past it.
                unbalanced = true;
                i = close + 1;
                continue;
            }
            PlaceholderStyle style = (c == '#') ? PlaceholderStyle.BIND : PlaceholderStyle.SUBSTITUTE;
            // Example: "#id:NUMERIC#" yields property id in BIND style with jdbcType NUMERIC.
            out.add(parse(inner, style, ':'));
            i = close + 1;
        }
        return new ScanResult(out, unbalanced);
    }

    /**
     * Splits on the first separator only. The text before it is the property, and the remainder is
     * read according to the separator. With ':' the next segment is the jdbcType. With ',' each
     * key=value part is checked for jdbcType and javaType, and other keys are ignored. Without a
     * separator the whole inner text is the property.
     */
    private ParameterPlaceholder parse(String inner, PlaceholderStyle style, char sep) {
        String prop;
        Optional<String> jdbcType = Optional.empty();
        Optional<String> javaType = Optional.empty();
        int sepIdx = inner.indexOf(sep);
        if (sepIdx < 0) {
            prop = inner;
        } else {
            prop = inner.substring(0, sepIdx).trim();
            String rest = inner.substring(sepIdx + 1).trim();
            if (sep == ':') {
                // iBATIS: remainder up to the next colon is the jdbcType.
                int colonIdx = rest.indexOf(':');
                // Example: a remainder of "VARCHAR:NULL" gives jdbcType VARCHAR, and everything
                // after the second colon is dropped.
                jdbcType = Optional.of(
                        colonIdx < 0 ? rest : rest.substring(0, colonIdx).trim());
            } else {
                // MyBatis: comma-separated key=value pairs.
                for (String part : rest.split(",")) {
                    String t = part.trim();
                    if (t.startsWith("jdbcType=")) {
                        jdbcType = Optional.of(t.substring("jdbcType=".length()).trim());
                    } else if (t.startsWith("javaType=")) {
                        javaType = Optional.of(t.substring("javaType=".length()).trim());
                    }
                }
            }
        }
        // A leading separator such as ":VARCHAR" leaves an empty property, so the whole inner text
        // is kept as the name instead.
        if (prop.isEmpty()) {
            prop = inner;
        }
        return new ParameterPlaceholder(prop, style, jdbcType, javaType);
    }

    private static boolean hasWhitespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
