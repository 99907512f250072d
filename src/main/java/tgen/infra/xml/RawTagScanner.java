/*
 * Produces a rough census of statement elements in SqlMap XML by scanning tags as text, without an
 * XML parser. stripNonMarkup first removes comments, CDATA, processing instructions and
 * declarations. scan then walks each remaining <...> tag, keeping a stack of open element names
 * and a stack of open statement frames. Each outermost statement element gets its id attribute and
 * a count of every element opened inside it, at any depth. The dialect decides which names count
 * as statements and which attribute holds the id. Malformed input stops the scan early but still
 * yields a census.
 */
package tgen.infra.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import tgen.domain.sqlmap.SqlMapDialect;

public final class RawTagScanner {

    /** One statement element's identity and the number of elements nested inside it. */
    public record RawStatement(String idAttr, int rawNestedElementCount) {}

    /**
     * Result of a raw census.
     *
     * @param statementElementCount top-level statement elements seen for the active dialect
     * @param statements            each top-level statement's id and nested element count
     */
    public record RawCensus(int statementElementCount, List<RawStatement> statements) {
        /**
         * The list is stored as an unmodifiable copy, so a census cannot change after it is built.
         */
        public RawCensus {
            if (statements == null) {
                throw new IllegalArgumentException("statements 는 null 일 수 없다");
            }
            statements = List.copyOf(statements);
        }
    }

    private final SqlMapDialect dialect;

    /**
     * Creates a scanner for the given SqlMap dialect.
     *
     * <p>
     * The dialect selects the statement-element and id-attribute vocabularies to look for
     * in the raw token stream.
     * </p>
     *
     * @param dialect the SqlMap dialect whose statement vocabulary to use; non-null
     * @throws IllegalArgumentException when {@code dialect} is {@code null}
     */
    public RawTagScanner(SqlMapDialect dialect) {
        if (dialect == null) {
            throw new IllegalArgumentException("dialect 는 null 일 수 없다");
        }
        this.dialect = dialect;
    }

    /**
     * Tag names are matched after their namespace prefix is removed, so these sets hold local
     * names only.
     */
    private Set<String> statementElements() {
        return switch (dialect) {
            case IBATIS1 -> Set.of("mapped-statement", "dynamic-mapped-statement");
            case IBATIS2 -> Set.of("select", "insert", "update", "delete", "statement", "procedure");
            case MYBATIS3 -> Set.of("select", "insert", "update", "delete");
        };
    }

    private String idAttrName() {
        // IBATIS1 statements carry their identity in a name attribute; the other dialects use id.
        return dialect == SqlMapDialect.IBATIS1 ? "name" : "id";
    }

    /**
     * Counts statement elements and the elements nested inside them from a raw scan.
     *
     * <p>
     * Tolerant raw baseline; malformed or truncated input still returns a valid {@link RawCensus}
     * (possibly with zero counts).
     * </p>
     *
     * @param xml raw XML to scan; non-null
     * @return a {@link RawCensus} with element counts and per-statement census; never {@code null}
     * @throws IllegalArgumentException when {@code xml} is {@code null}
     */
    public RawCensus scan(String xml) {
        if (xml == null) {
            throw new IllegalArgumentException("xml 은 null 일 수 없다");
        }
        // Drop comments, CDATA, PIs and declarations so a '<' or '>' inside them is not misread as markup.
        String stripped = stripNonMarkup(xml);
        var stmtNames = statementElements();
        String idAttr = idAttrName();

        int statementCount = 0;
        List<RawStatement> statements = new ArrayList<>();

        // Stack of open element local-names. A statement opens a census frame (depth = stack size before open).
        List<String> stack = new ArrayList<>();
        // Parallel arrays for the currently-open statement frames (outermost ... innermost).
        List<int[]> stmtFrameDepth = new ArrayList<>(); // [stackDepthAtStatement]
        // The three frame lists grow and shrink together, so the last index of each refers to the
        // same innermost open statement.
        List<String> stmtFrameId = new ArrayList<>();
        List<Integer> stmtFrameCount = new ArrayList<>();

        int i = 0;
        int n = stripped.length();
        while (i < n) {
            // Text between tags is skipped; only the span from a '<' to the next '>' is examined.
            int lt = stripped.indexOf('<', i);
            if (lt < 0) {
                break;
            }
            int gt = stripped.indexOf('>', lt + 1);
            if (gt < 0) {
                break; // unterminated tag — tolerant stop
            }
            String tag = stripped.substring(lt + 1, gt).trim();
            i = gt + 1;
            if (tag.isEmpty() || tag.startsWith("!") || tag.startsWith("?")) {
                continue; // comment / doctype / CDATA / PI
            }
            boolean closing = tag.startsWith("/");
            // A self-closing tag both opens and closes, so it is never pushed. For example, "br/"
            // leaves the body "br".
            boolean selfClosing = tag.endsWith("/");
            String body = closing ? tag.substring(1).trim() : tag;
            if (selfClosing && !body.isEmpty()) {
                body = body.substring(0, body.length() - 1).trim();
            }
            // Attributes after the first whitespace are ignored for the name, so "ns:select
            // id=\"a\"" yields select.
            String name = localName(firstToken(body));
            if (name.isEmpty()) {
                continue;
            }
            if (!closing) {
                boolean isStatement = stmtNames.contains(name);
                // Only a statement opened while no frame is open starts a new frame. A statement
                // nested inside another is counted as one of the outer statement's children
                // instead.
                if (isStatement && !insideStatement(stmtFrameDepth, stack.size())) {
                    // A top-level (non-nested-in-statement) statement element.
                    statementCount++;
                    if (!selfClosing) {
                        stmtFrameId.add(attr(body, idAttr));
                        stmtFrameCount.add(0);
                        // The frame records the stack size before the push, so its own closing tag
                        // is recognized when the stack returns to that size.
                        stmtFrameDepth.add(new int[]{stack.size()});
                    } else {
                        // A self-closing statement can have no children, so it is recorded at once
                        // with count 0 and no frame.
                        statements.add(new RawStatement(attr(body, idAttr), 0));
                    }
                } else if (insideStatement(stmtFrameDepth, stack.size())) {
                    // A direct-or-deeper child: count toward the innermost enclosing statement frame.
                    int last = stmtFrameCount.size() - 1;
                    // Every opening tag inside the frame adds one, whatever its depth: select
                    // containing if containing include counts 2.
                    stmtFrameCount.set(last, stmtFrameCount.get(last) + 1);
                }
                if (!selfClosing) {
                    stack.add(name);
                }
            } else {
                // closing tag
                if (!stack.isEmpty()) {
                    // The top name is popped whatever the closing tag's name is; with an empty
                    // stack nothing is popped.
                    stack.remove(stack.size() - 1);
                }
                // If this closes an open statement frame at its opening depth, finalize it.
                if (!stmtFrameDepth.isEmpty()) {
                    int last = stmtFrameDepth.size() - 1;
                    // Example: in sqlMap > select id="a" > if/, the select opens at stack size 1
                    // and gets frame depth 1. On its closing tag the stack drops back to 1,
                    // producing RawStatement("a", 1). The name check stops another element that
                    // closes at that depth from ending the frame.
                    if (stmtFrameDepth.get(last)[0] == stack.size() && stmtNames.contains(name)) {
                        statements.add(new RawStatement(stmtFrameId.get(last), stmtFrameCount.get(last)));
                        stmtFrameDepth.remove(last);
                        stmtFrameId.remove(last);
                        stmtFrameCount.remove(last);
                    }
                }
            }
        }
        // Statements still open at the end of input are counted in statementCount but get no
        // RawStatement, so the count and the list size can differ.
        return new RawCensus(statementCount, statements);
    }

    /** True when there is at least one open (unclosed) statement frame. */
    private static boolean insideStatement(List<int[]> frames, int currentStackSize) {
        // Frames exist only for top-level statements, so this is true for every tag between a
        // statement's opening and closing tags.
        return !frames.isEmpty();
    }

    /**
     * Removes comments, CDATA sections, processing instructions and {@code <!...>} declarations
     * (including a DOCTYPE internal subset) so their contents don't affect markup scanning.
     *
     * <p>Tolerant: an unclosed block drops the remainder.</p>
     */
    static String stripNonMarkup(String xml) {
        // Removed blocks vanish without a trace, so "a<!-- x -->b" becomes "ab".
        StringBuilder sb = new StringBuilder(xml.length());
        int i = 0;
        int n = xml.length();
        while (i < n) {
            if (xml.startsWith("<!--", i)) {
                int end = xml.indexOf("-->", i + 4);
                if (end < 0) {
                    i = n;
                } else {
                    i = end + 3;
                }
            } else if (xml.startsWith("<![CDATA[", i)) {
                // The search starts past the nine-character CDATA opener, so its own brackets
                // cannot end the section.
                int end = xml.indexOf("]]>", i + 9);
                if (end < 0) {
                    i = n;
                } else {
                    i = end + 3;
                }
            } else if (xml.startsWith("<?", i)) {
                int end = xml.indexOf("?>", i + 2);
                if (end < 0) {
                    i = n;
                } else {
                    i = end + 2;
                }
            } else if (xml.startsWith("<!", i)) {
                // DOCTYPE (internal subset may contain '>') — skip to the matching close.
                int bracket = xml.indexOf('[', i);
                int end = xml.indexOf('>', i + 2);
                if (bracket >= 0 && (end < 0 || bracket < end)) {
                    int close = xml.indexOf(']', bracket + 1);
                    // With no ']' the first '>' is used instead; with no usable '>' the rest of
                    // the input is dropped.
                    int realEnd = (close < 0) ? end : xml.indexOf('>', close + 1);
                    i = (realEnd < 0) ? n : realEnd + 1;
                } else {
                    i = (end < 0) ? n : end + 1;
                }
            } else {
                sb.append(xml.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Reads up to the first whitespace, so "select id='x'" gives "select".
     */
    private static String firstToken(String s) {
        int i = 0;
        while (i < s.length() && !Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return s.substring(0, i);
    }

    /** Returns the element name portion after any namespace prefix (e.g. {@code ns:select} -> {@code select}). */
    private static String localName(String qname) {
        // Only the first colon splits the name, so everything after it is kept as the local name.
        int colon = qname.indexOf(':');
        return colon < 0 ? qname : qname.substring(colon + 1);
    }

    /**
     * Extracts the value of a named attribute from a tag body, tolerant of quote style and whitespace.
     *
     * <p>Returns an empty string when the attribute is absent. The name must start at a token boundary
     * so a short name (e.g. {@code id}) does not match inside a longer one ({@code gid}).</p>
     */
    static String attr(String tagBody, String attrName) {
        // Example: in the body "select gid=\"1\" id = 'a'", the match inside gid fails the
        // boundary check. The next match is id; the spaces around '=' are skipped, and a is
        // returned.
        int idx = tagBody.indexOf(attrName);
        while (idx >= 0) {
            boolean boundary = (idx == 0) || Character.isWhitespace(tagBody.charAt(idx - 1));
            int after = idx + attrName.length();
            if (boundary && after < tagBody.length()) {
                int j = after;
                while (j < tagBody.length() && Character.isWhitespace(tagBody.charAt(j))) {
                    j++;
                }
                if (j < tagBody.length() && tagBody.charAt(j) == '=') {
                    j++;
                    while (j < tagBody.length() && Character.isWhitespace(tagBody.charAt(j))) {
                        j++;
                    }
                    // An unquoted value or a missing closing quote rejects this occurrence, and
                    // the search moves on to the next one.
                    if (j < tagBody.length() && (tagBody.charAt(j) == '"' || tagBody.charAt(j) == '\'')) {
                        char q = tagBody.charAt(j);
                        int close = tagBody.indexOf(q, j + 1);
                        if (close >= 0) {
                            return tagBody.substring(j + 1, close);
                        }
                    }
                }
            }
            // Find next occurrence
            idx = tagBody.indexOf(attrName, idx + 1);
        }
        return "";
    }
}
