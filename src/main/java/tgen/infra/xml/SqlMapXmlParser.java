/*
 * Turns one SQL map XML file into a SqlMapDocument by parsing a DOM with a DOCTYPE-tolerant
 * builder, sorting top-level elements into statements and fragments by dialect, and recursively
 * turning each body into a tree of text, dynamic tags, include references and opaque nodes. read
 * and buildStatement add to one diagnostics list, and any entry in it forces the document to
 * PARTIAL. After the DOM walk, the decoded raw text is scanned separately by RawTagScanner, and
 * its per-id nested-element counts are matched back to the built statements to form the census.
 * Only a parse failure yields Failed; every other problem still returns Ok.
 */
package tgen.infra.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.ConstructKind;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.sqlmap.DynamicTag;
import tgen.domain.sqlmap.IncludeRef;
import tgen.domain.sqlmap.OpaqueSqlNode;
import tgen.domain.sqlmap.ParameterPlaceholder;
import tgen.domain.sqlmap.SqlFragment;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.domain.sqlmap.SqlMapDocument;
import tgen.domain.sqlmap.SqlNode;
import tgen.domain.sqlmap.SqlStatement;
import tgen.domain.sqlmap.SqlText;
import tgen.domain.sqlmap.StatementId;
import tgen.domain.sqlmap.StatementKind;

/**
 * SQL Map XML 한 파일을 {@link SqlMapDocument} 로 파싱한다.
 *
 * <p>단일 파일만 처리한다. 방언별 규칙(문장 요소 이름, id 속성, namespace 사용 여부)은
 * {@link SqlMapDialect} 로 구분한다.
 *
 * <p><b>DOCTYPE 허용 파싱</b>: iBATIS 2 계열은 {@code <!DOCTYPE sqlMap PUBLIC ...>} 을 쓴다.
 * {@link SecureXmlFactory.Profile#DOCTYPE_TOLERANT} 프로파일로 빌더를 만들고, 외부 엔티티
 * (SYSTEM/PUBLIC) 선언이 있으면 경고를 남기고 문서를 PARTIAL 로 내린다.
 *
 * <p><b>XML 내부 엔티티</b>: 내부 엔티티 참조는 그 텍스트를 본문에 주입한다.
 *
 * <p><b>iBATIS 1.x</b>: 1.x 는 문장 요소 {@code <mapped-statement>}/{@code <dynamic-mapped-statement>}
 * (속성 {@code name}/{@code parameter-class})다. 1.x 안내서에 없는 요소나 자식 요소를 가진
 * {@code <mapped-statement>} 는 Diagnostic 으로 누적하고 문서를 PARTIAL 로 내린다.
 */
final class SqlMapXmlParser {

    /**
     * Set once at construction; it decides statement element names, id and parameter attribute
     * names, fragment support and the namespace flag, so one instance parses one dialect only.
     */
    private final SqlMapDialect dialect;

    SqlMapXmlParser(SqlMapDialect dialect) {
        this.dialect = dialect;
    }

    /**
     * SQL Map XML 바이트를 {@link SqlMapDocument} 로 파싱한다.
     *
     * @param path Diagnostic 과 위치에 담을 파일 경로
     * @param content raw 파일 바이트
     * @return 파싱된 문서; 파싱 자체를 하지 못하면 {@link Outcome.Failed}
     */
    Outcome<SqlMapDocument> read(String path, byte[] content) {
        // A new builder is made on every call, so no parser state carries over between reads.
        DocumentBuilder builder = SecureXmlFactory.newDocumentBuilder(SecureXmlFactory.Profile.DOCTYPE_TOLERANT);
        Document dom;
        try {
            dom = builder.parse(new ByteArrayInputStream(content));
        } catch (SAXException | IOException e) {
            // Malformed XML or an I/O error is the only path that returns Failed, and no partial
            // document is kept.
            return new Outcome.Failed<>(diag(Severity.ERROR, ReasonCodes.SQL_XML_MALFORMED,
                    "XML 구문·인코딩 오류: " + e.getMessage() + " (XML 선언의 encoding 을 확인)", path));
        }

        // 인코딩: XML 선언 지정값, 없으면 파서가 감지한 입력 인코딩, 둘 다 없거나 알 수 없으면 UTF-8.
        Charset charset = charsetOf(dom);
        // The original bytes are decoded again, rather than rebuilt from the DOM, so the raw
        // scanner sees the text as written, with tags, comments and entity references intact.
        String decoded = new String(content, charset);

        List<Diagnostic> gaps = new ArrayList<>();
        boolean partial = false;

        // Blocked external entities show up only as empty content in the DOM, so the document is
        // marked PARTIAL rather than taken as whole.
        if (hasExternalEntityDecl(dom)) {
            gaps.add(diag(Severity.WARN, ReasonCodes.SQL_EXTERNAL_ENTITY_BLOCKED,
                    "외부 엔티티 참조를 차단함(빈 내용으로 읽힘)", path));
            partial = true;
        }

        Element root = dom.getDocumentElement();
        String namespace = rootNamespace(root);

        // 최상위 자식: 문장 요소 + fragment(<sql>, 1.x 에선 없음).
        List<SqlStatement> statements = new ArrayList<>();
        List<SqlFragment> fragments = new ArrayList<>();
        // 문장별 raw census.
        List<RawConstructCount> census = new ArrayList<>();
        Set<String> stmtNames = statementElementNames();
        // The same attribute name is used later to look up each statement's id, so it must match
        // what RawTagScanner reports as idAttr.
        String idAttr = dialect == SqlMapDialect.IBATIS1 ? "name" : "id";

        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;
            Element el = (Element) node;
            // getLocalName is null when the builder is not namespace-aware, so the tag name is
            // used instead.
            String name = el.getLocalName() != null ? el.getLocalName() : el.getTagName();
            if (stmtNames.contains(name)) {
                SqlStatement st = buildStatement(el, name, idAttr, namespace, path, gaps);
                // A null result means the statement had no id; its warning is already in gaps and
                // the statement is left out.
                if (st != null) statements.add(st);
            } else if (isFragmentElement(name)) {
                fragments.add(buildFragment(el, namespace, path));
            } else if (dialect == SqlMapDialect.IBATIS1 && isIbatis1UnsupportedTopLevel(name)) {
                // 1.x 안내서에 없는 요소 → Diagnostic 누적 + 문서 PARTIAL(추정 판독 금지).
                gaps.add(diag(Severity.WARN, ReasonCodes.SQL_IBATIS1_ELEMENT_UNSUPPORTED,
                        "1.x 안내서에 없는 요소(문장으로 읽지 않음): " + name, path));
                // Other unknown top-level elements, in any dialect, are skipped without a
                // diagnostic.
                partial = true;
            }
        }

        // raw census: 원문 텍스트를 태그 스캐너로 훑어 문장마다 직접-중첩 요소 수를 센다.
        RawTagScanner.RawCensus raw = new RawTagScanner(dialect).scan(decoded);
        Map<String, Integer> rawById = new LinkedHashMap<>();
        for (RawTagScanner.RawStatement rs : raw.statements()) {
            // Keyed by the bare id value: if two statements share an id, the later put wins and
            // both get that count.
            rawById.put(rs.idAttr(), rs.rawNestedElementCount());
        }
        for (SqlStatement st : statements) {
            // Lookup uses the local id without namespace; a statement the scanner did not report
            // gets 0 and an empty direct map.
            int rawCount = rawById.getOrDefault(st.id().id(), 0);
            Map<ConstructKind, Integer> direct = new LinkedHashMap<>();
            if (rawCount > 0) {
                direct.put(ConstructKind.SQL_DYNAMIC_TAG, rawCount);
            }
            // Every built statement gets exactly one census entry, in statement order, even when
            // its count is zero.
            census.add(new RawConstructCount(new BranchOwner.SqlStatementOwner(st.id()), direct, Map.of()));
        }

        Analyzed.Completeness completeness = partial ? Analyzed.Completeness.PARTIAL : Analyzed.Completeness.COMPLETE;
        // Gaps that did not set partial, such as a missing-id or 1.x child-element warning, still
        // downgrade COMPLETE to PARTIAL here.
        if (!gaps.isEmpty() && completeness == Analyzed.Completeness.COMPLETE) {
            completeness = Analyzed.Completeness.PARTIAL;
        }

        SqlMapDocument doc = new SqlMapDocument(path, dialect, namespace,
                statements, fragments, charset, Origin.XML, completeness, gaps,
                usesNamespaces(), census);
        return new Outcome.Ok<>(doc);
    }

    // ----- 방언별 규칙 -----

    private Set<String> statementElementNames() {
        // The switch covers every dialect, so adding a dialect without a case here will not
        // compile.
        return switch (dialect) {
            case MYBATIS3 -> Set.of("select", "insert", "update", "delete");
            case IBATIS2 -> Set.of("select", "insert", "update", "delete", "statement", "procedure");
            case IBATIS1 -> Set.of("mapped-statement", "dynamic-mapped-statement");
        };
    }

    private boolean isFragmentElement(String name) {
        // mybatis3/ibatis2 는 <sql> fragment. 1.x 에는 fragment 가 없다.
        return dialect != SqlMapDialect.IBATIS1 && name.equals("sql");
    }

    /**
     * Consulted only for IBATIS1: these names are real statement or fragment elements in 2.x/3.x,
     * so in a 1.x file they are flagged instead of parsed.
     */
    private boolean isIbatis1UnsupportedTopLevel(String name) {
        // 2.x/3.x 의 최상위 요소 — 1.x 안내서에 없으므로 문장으로 읽지 않는다.
        return switch (name) {
            case "select", "insert", "update", "delete",
                 "statement", "procedure",
                 "sql", "include",
                 "selectKey" -> true;
            default -> false;
        };
    }

    /** namespace 사용 여부 — mybatis3 는 YES, ibatis1/ibatis2 는 UNKNOWN. */
    private Tri usesNamespaces() {
        return switch (dialect) {
            case MYBATIS3 -> Tri.YES;
            case IBATIS2 -> Tri.UNKNOWN;
            case IBATIS1 -> Tri.UNKNOWN;
        };
    }

    // ----- 문장 빌드 -----

    private SqlStatement buildStatement(Element el, String elName, String idAttr,
                                        String namespace, String path, List<Diagnostic> gaps) {
        // attrOrEmpty turns both an absent and an empty attribute into "", so either one drops the
        // statement.
        String id = attrOrEmpty(el, idAttr);
        if (id.isEmpty()) {
            gaps.add(diag(Severity.WARN, ReasonCodes.SQL_TAG_MALFORMED,
                    "문장 요소에 " + idAttr + " 속성이 없다(NOT_ANALYZED)", path));
            return null;
        }
        StatementKind kind = kindOf(elName, el);
        // An empty databaseId attribute is treated the same as a missing one.
        Optional<String> databaseId = optAttr(el, "databaseId");
        StatementId sid = new StatementId(namespace, id, databaseId);

        Outcome<TypeRef> paramType = parameterType(el);
        Optional<String> paramMapRef = optAttr(el,
                dialect == SqlMapDialect.IBATIS1 ? "parameter-map" : "parameterMap");

        // 1.x: mapped-statement 안의 자식 요소는 1.x 안내서에 없다 → Diagnostic 으로 남긴다.
        if (dialect == SqlMapDialect.IBATIS1 && elName.equals("mapped-statement") && hasElementChild(el)) {
            // The warning does not stop parsing; the children are still built into the body as
            // dynamic tags.
            gaps.add(diag(Severity.WARN, ReasonCodes.SQL_IBATIS1_ELEMENT_UNSUPPORTED,
                    "1.x mapped-statement 안의 동적 요소(안내서에 없음): " + id, path));
        }

        // 플레이스홀더는 본문 파싱 중 SqlText 마다 수집되고, 여기서 본문 트리를 훑어 중복 없이 모은다.
        List<Diagnostic> localGaps = new ArrayList<>();
        SqlNode body = buildBody(el, path);
        List<String> referenced = collectReferenced(body);

        // Location carries only the path; line and column are always 0.
        return new SqlStatement(sid, kind, paramType, paramMapRef, body, referenced, loc(path));
    }

    private StatementKind kindOf(String elName, Element el) {
        // In 1.x the element name does not fix the kind, so anything not marked as a stored
        // procedure stays UNKNOWN.
        if (dialect == SqlMapDialect.IBATIS1) {
            // 1.x: is-stored-procedure="true" → PROCEDURE, 그 외 UNKNOWN(추정 금지).
            return "true".equalsIgnoreCase(attrOrEmpty(el, "is-stored-procedure"))
                    ? StatementKind.PROCEDURE : StatementKind.UNKNOWN;
        }
        return switch (elName) {
            case "select" -> StatementKind.SELECT;
            case "insert" -> StatementKind.INSERT;
            case "update" -> StatementKind.UPDATE;
            case "delete" -> StatementKind.DELETE;
            case "procedure" -> StatementKind.PROCEDURE;
            // Reached for the ibatis2 statement element, the only statement name in the sets
            // without its own case.
            default -> StatementKind.STATEMENT;   // ibatis2 <statement>
        };
    }

    private Outcome<TypeRef> parameterType(Element el) {
        String attr = dialect == SqlMapDialect.IBATIS1 ? "parameter-class"
                : dialect == SqlMapDialect.IBATIS2 ? "parameterClass" : "parameterType";
        String v = attrOrEmpty(el, attr);
        // Falls back across both spellings: an ibatis2 element with only parameterType="map" still
        // yields "map", and a mybatis3 element with only parameterClass is accepted too.
        if (v.isEmpty() && dialect != SqlMapDialect.IBATIS1) {
            // ibatis2/mybatis3 는 parameterClass/parameterType 어느 쪽이든 받는다.
            v = attrOrEmpty(el, "parameterClass");
            if (v.isEmpty()) v = attrOrEmpty(el, "parameterType");
        }
        if (v.isEmpty()) {
            // No attribute at all gives NotFound, carrying the element's tag name.
            return new Outcome.NotFound<>("parameterType", List.of(el.getTagName()));
        }
        // 별칭 해석은 SqlBranchBinder 책임 — 여기서는 raw 토큰을 TypeRef 가 아닌 별칭으로 보류한다.
        return new Outcome.Unresolved<>(diag(Severity.INFO, ReasonCodes.SQL_VALUE_TYPE_ASSUMED,
                "parameterType 별칭 미해석(SqlBranchBinder 가 해석): " + v, ""), List.of(v));
    }

    // ----- 본문(SqlNode 트리) -----

    private SqlNode buildBody(Element statementEl, String path) {
        // 본문 자식은 텍스트와 동적 태그가 섞인다. 단일 자식이면 그 자식을, 복수면 #root DynamicTag 로 감싼다.
        List<SqlNode> nodes = parseChildren(statementEl, path);
        // A single child is returned as is; parseChildren never returns an empty list, so the body
        // is never null.
        if (nodes.size() == 1) return nodes.get(0);
        return new DynamicTag("#root", Map.of(), nodes, loc(path));
    }

    private List<SqlNode> parseChildren(Element parent, String path) {
        List<SqlNode> out = new ArrayList<>();
        NodeList kids = parent.getChildNodes();
        // Each element level gets its own scanner, shared by every text run at that level.
        ParameterNotationScanner scanner = new ParameterNotationScanner(dialect);
        StringBuilder textAccum = new StringBuilder();
        for (int i = 0; i < kids.getLength(); i++) {
            Node k = kids.item(i);
            switch (k.getNodeType()) {
                // Adjacent text and CDATA are joined before scanning, so "a = " followed by CDATA
                // "#{x}" is scanned as the one string "a = #{x}".
                case Node.TEXT_NODE, Node.CDATA_SECTION_NODE -> textAccum.append(k.getNodeValue());
                case Node.ELEMENT_NODE -> {
                    // Pending text is flushed before the element so that the output keeps document
                    // order.
                    flushText(textAccum, scanner, out, path);
                    Element el = (Element) k;
                    out.add(parseElement(el, scanner, path));
                }
                case Node.ENTITY_REFERENCE_NODE -> {
                    // XML 내부 엔티티 참조: 노드 자식을 텍스트로 풀어 주입.
                    textAccum.append(internalEntityText(k));
                }
                case Node.COMMENT_NODE -> { }   // 무시
                // Comments and other nodes do not flush, so text on both sides of a comment ends
                // up in one SqlText.
                default -> { }
            }
        }
        flushText(textAccum, scanner, out, path);
        if (out.isEmpty()) {
            // 빈 본문 — 빈 텍스트 노드 하나로 둔다.
            out.add(new SqlText("", List.of()));
        }
        return out;
    }

    private void flushText(StringBuilder textAccum, ParameterNotationScanner scanner,
                           List<SqlNode> out, String path) {
        if (textAccum.length() == 0) return;
        String text = textAccum.toString();
        // Cleared before scanning so the accumulator can be reused for the next run of text at
        // this level.
        textAccum.setLength(0);
        ParameterNotationScanner.ScanResult sr = scanner.scan(text);
        // The SqlText is always added; when the notation is unbalanced an OpaqueSqlNode with the
        // same text follows it, so that text appears twice in the list.
        out.add(new SqlText(text, sr.placeholders()));
        if (sr.unbalanced()) {
            out.add(new OpaqueSqlNode(text, diag(Severity.INFO, ReasonCodes.SQL_PLACEHOLDER_UNBALANCED,
                    "짝이 맞지 않는 파라미터 표기(방언 문자 가능 — 파라미터로 만들지 않음)", path)));
        }
    }

    private SqlNode parseElement(Element el, ParameterNotationScanner scanner, String path) {
        String name = el.getLocalName() != null ? el.getLocalName() : el.getTagName();
        // For include, only refid is read; its other attributes and any child elements are not
        // parsed.
        if (name.equals("include")) {
            String refid = attrOrEmpty(el, "refid");
            if (refid.isEmpty()) {
                return new OpaqueSqlNode("<include>",
                        diag(Severity.WARN, ReasonCodes.SQL_TAG_MALFORMED, "include 에 refid 가 없다", path));
            }
            // Fragment lookup is not done here (FragmentExpander looks the refid up in the
            // statement index), so every include starts out Unresolved with the refid as candidate.
            return new IncludeRef(refid, new Outcome.Unresolved<>(diag(Severity.INFO,
                    ReasonCodes.SQL_INCLUDE_NOT_FOUND, "조각은 문장 색인에서 찾는다: " + refid, path),
                    List.of(refid)));
        }
        Map<String, String> attrs = attributes(el);
        // Recursion through parseChildren builds nested dynamic tags to any depth.
        List<SqlNode> kids = parseChildren(el, path);
        return new DynamicTag(name, attrs, kids, loc(path));
    }

    private SqlFragment buildFragment(Element el, String namespace, String path) {
        String id = attrOrEmpty(el, "id");
        // Fragments without an id are kept under a shared placeholder id, so several of them
        // collide on the same name.
        if (id.isEmpty()) id = "#anonymous";
        List<SqlNode> nodes = parseChildren(el, path);
        // Wrapped the same way as a statement body: one node as is, several under a #root tag.
        SqlNode body = nodes.size() == 1 ? nodes.get(0)
                : new DynamicTag("#root", Map.of(), nodes, loc(path));
        return new SqlFragment(namespace, id, body);
    }

    // ----- 헬퍼 -----

    private static String rootNamespace(Element root) {
        String local = root.getLocalName() != null ? root.getLocalName() : root.getTagName();
        // A sql-map root, the 1.x root name, takes its namespace from name; any other root uses
        // namespace, and a missing attribute gives "".
        if (local.equals("sql-map")) {
            return attrOrEmpty(root, "name");
        }
        // mybatis3/ibatis2 는 namespace 속성. 없으면 빈 문자열.
        return attrOrEmpty(root, "namespace");
    }

    private static Map<String, String> attributes(Element el) {
        Map<String, String> out = new LinkedHashMap<>();
        NamedNodeMap nnm = el.getAttributes();
        for (int i = 0; i < nnm.getLength(); i++) {
            Node a = nnm.item(i);
            // getNodeName keeps any prefix, so prefixed attributes are stored under their
            // qualified names.
            out.put(a.getNodeName(), a.getNodeValue());
        }
        return out;
    }

    /** ENTITY_REFERENCE_NODE 의 텍스트/CDATA 자식을 이어 붙인다(내부 엔티티 본문 주입). */
    private static String internalEntityText(Node entityRef) {
        StringBuilder sb = new StringBuilder();
        NodeList kids = entityRef.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            Node k = kids.item(i);
            if (k.getNodeType() == Node.TEXT_NODE || k.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Only direct text and CDATA children are taken; elements inside the entity's
                // replacement are skipped.
                sb.append(k.getNodeValue());
            }
        }
        return sb.toString();
    }

    /** SYSTEM/PUBLIC 외부 엔티티 선언이 있으면 true — 보안상 경고. */
    private static boolean hasExternalEntityDecl(Document dom) {
        // Without a DOCTYPE no entity can be declared, so nothing is flagged.
        if (dom.getDoctype() == null) return false;
        NamedNodeMap entities = dom.getDoctype().getEntities();
        if (entities == null) return false;
        for (int i = 0; i < entities.getLength(); i++) {
            Node e = entities.item(i);
            if (e instanceof Entity ent) {
                // Only entities with a system or public id count; internal entities never trigger
                // the warning.
                if (ent.getSystemId() != null || ent.getPublicId() != null) return true;
            }
        }
        return false;
    }

    private static boolean hasElementChild(Element el) {
        NodeList kids = el.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            if (kids.item(i).getNodeType() == Node.ELEMENT_NODE) return true;
        }
        return false;
    }

    /** body 트리에서 파라미터 속성경로를 처음 나온 순서대로 중복 없이 수집한다. */
    private List<String> collectReferenced(SqlNode body) {
        List<String> out = new ArrayList<>();
        // Placeholders are kept in first-seen order with no duplicates: #{a}, #{b}, #{a} gives [a,
        // b]; IncludeRef and OpaqueSqlNode subtrees are not visited.
        collectRef(body, out);
        return out;
    }

    private void collectRef(SqlNode node, List<String> out) {
        if (node instanceof SqlText t) {
            for (ParameterPlaceholder p : t.placeholders()) {
                if (!out.contains(p.propertyPath())) out.add(p.propertyPath());
            }
        } else if (node instanceof DynamicTag d) {
            for (SqlNode c : d.children()) collectRef(c, out);
        }
    }

    private Charset charsetOf(Document dom) {
        // Order of preference: the XML declaration, then the encoding the parser detected, then
        // UTF-8.
        String enc = dom.getXmlEncoding();
        if (enc == null) enc = dom.getInputEncoding();
        if (enc != null) {
            // Charset.forName throws unchecked exceptions for illegal or unsupported names;
            // catching them falls back to UTF-8 instead of failing the read.
            try { return Charset.forName(enc); } catch (RuntimeException e) { /* fall through */ }
        }
        return StandardCharsets.UTF_8;
    }

    private static String attrOrEmpty(Element el, String name) {
        // Returns "" for a missing attribute, so callers test with isEmpty and never see null.
        return el.hasAttribute(name) ? el.getAttribute(name) : "";
    }

    private static Optional<String> optAttr(Element el, String name) {
        // An empty value counts as absent, so callers never get Optional.of("").
        return el.hasAttribute(name) && !el.getAttribute(name).isEmpty()
                ? Optional.of(el.getAttribute(name)) : Optional.empty();
    }

    private SourceLocation loc(String path) {
        return new SourceLocation(path, 0, 0, Origin.XML);
    }

    private static Diagnostic diag(Severity sev, ReasonCode code, String msg, String path) {
        // A null path becomes "" in both the location and the file field, so a Diagnostic never
        // holds null.
        return new Diagnostic(sev, code, msg,
                new SourceLocation(path == null ? "" : path, 0, 0, Origin.XML),
                path == null ? "" : path, List.of());
    }
}
