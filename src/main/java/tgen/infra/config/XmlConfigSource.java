/*
 * Loads a hierarchical XML configuration file and flattens it into ConfigEntry records tagged
 * "xml". load reads the bytes, parses them with a strict parser, and checks the <tgen> root and
 * optional version. It then walks each top-level child through visit, which decides for each
 * element whether it is a leaf, a list, or a container whose children may match an open-name rule.
 * Every key passes through emit, which shares one seen map across the whole walk, so any repeated
 * key aborts the load. All diagnostics are ERROR with file-level or line-only locations.
 */
package tgen.infra.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.ConfigEntry;
import tgen.domain.config.ConfigReadException;
import tgen.domain.config.RawConfig;
import tgen.infra.xml.SecureXmlFactory;
import tgen.spi.ConfigSource;

/**
 * {@code .xml} 계층 구조 설정 → 평탄 {@link ConfigEntry} 변환기.
 *
 * <p>루트 {@code <tgen>} 아래 요소 중첩을 점(dot) 표기 설정 키로 평탄화한다:
 * <ul>
 *   <li>리프 요소 {@code <a><b>값</b></a>} → 키 {@code a.b}.</li>
 *   <li>목록 스타일 자식({@code <path>}·{@code <location>}·{@code <item>}, 모두 리프) → 문자열 리스트 한 엔트리.</li>
 *   <li>열린 이름 스키마 — {@code <parent><child x="N">값</child>…</parent>} → {@code 접두사.N}.</li>
 * </ul>
 */
public final class XmlConfigSource implements ConfigSource {

    /** 목록 스타일 자식 요소 태그 — {@code <path>}·{@code <location>}·{@code <item>}. */
    private static final Set<String> LIST_ITEM_TAGS = Set.of("path", "location", "item");

    /** 알고 있는 스키마 판. */
    private static final String KNOWN_VERSION = "1";

    /** 열린 이름 스키마 규칙 — 키 접두사 + 키 이름을 담은 속성. */
    private record OpenName(String base, String attr) {}

    /**
     * 열린 이름 스키마 — {@code 부모 경로/자식 태그} → 규칙.
     *
     * <p>부모 경로 = {@code tgen} 안 요소 중첩을 점으로 이은 경로. 반복 자식이 가진 속성 값으로 키를 만든다 —
     * 리터럴 태그 이름으로 설정 키를 만들지 않는다.
     */
    private static final Map<String, OpenName> OPEN_NAMES = buildOpenNames();

    /**
     * Each key is the dotted parent path, a slash, then the child tag, with the path relative to
     * <tgen>; "web.headers/header" matches <header> directly inside <tgen><web><headers>. Lookup
     * only runs for children of a visited element, so direct children of <tgen> never match a
     * rule.
     */
    private static Map<String, OpenName> buildOpenNames() {
        Map<String, OpenName> m = new LinkedHashMap<>();
        // "부모 경로/자식 태그" → (키 접두사, 키 이름 속성)
        // <default><value type=…> → default.<type>
        m.put("default/value", new OpenName("default.", "type"));
        // <sqlmap><typeAliases><alias name=…> → sqlmap.typeAliases.<name>
        m.put("sqlmap.typeAliases/alias", new OpenName("sqlmap.typeAliases.", "name"));
        // <instantiate><impl type=…> → instantiate.impl.<type>
        m.put("instantiate/impl", new OpenName("instantiate.impl.", "type"));
        // <web><headers><header name=…> → web.headers.<name>
        m.put("web.headers/header", new OpenName("web.headers.", "name"));
        // <web><cookies><cookie name=…> → web.cookies.<name>
        m.put("web.cookies/cookie", new OpenName("web.cookies.", "name"));
        // <web><session><login><variants><variant name=…> → web.session.login.variants.<name>
        m.put("web.session.login.variants/variant", new OpenName("web.session.login.variants.", "name"));
        // Map.copyOf yields an unmodifiable map without the insertion order; the map is only used
        // for lookups by key.
        return Map.copyOf(m);
    }

    /**
     * Same decision as the properties source: a present hint decides alone, otherwise a
     * case-insensitive .xml suffix.
     */
    @Override
    public boolean supports(Path file, Optional<String> formatHint) {
        if (file == null || formatHint == null) {
            throw new IllegalArgumentException("file·formatHint 는 null 일 수 없다");
        }
        if (formatHint.isPresent()) {
            return "xml".equalsIgnoreCase(formatHint.get().trim());
        }
        Path name = file.getFileName();
        return name != null && name.toString().toLowerCase(Locale.ROOT).endsWith(".xml");
    }

    /**
     * XML 설정 파일을 평탄 {@link ConfigEntry} 목록으로 변환한다.
     *
     * <p>읽기 → 안전한 파싱(DOCTYPE 금지) → 루트가 {@code tgen} 인지 검증 → 스키마 판 검사 → 요소 순회로
     * 설정 키 산출 → 유일성 검사. 어떤 위반이든 {@link ConfigReadException} 으로 실패한다.
     */
    @Override
    public RawConfig load(Path file) throws ConfigReadException {
        if (file == null) throw new IllegalArgumentException("file 은 null 일 수 없다");
        String name = String.valueOf(file.getFileName());

        byte[] bytes = readBytes(file, name);
        Document doc = parse(bytes, name);

        Element root = doc.getDocumentElement();
        // getLocalName is null when the DOM was built without namespace awareness, so the node
        // name is used as the fallback.
        String rootName = root == null ? null : (root.getLocalName() != null ? root.getLocalName() : root.getNodeName());
        if (root == null || !"tgen".equals(rootName)) {
            throw new ConfigReadException(err(ReasonCodes.CFG_XML_SCHEMA, name,
                    "루트 요소는 <tgen> 이어야 한다. 실제: <" + (root == null ? "(없음)" : root.getNodeName()) + ">"));
        }

        // 스키마 판 검사 — version 속성이 있으면 아는 판이어야 한다. 속성이 없으면 통과한다.
        String version = root.getAttribute("version");
        // getAttribute returns "" when the attribute is absent, so a missing version passes; the
        // comparison is exact text, so version="1.0" or " 1" is rejected.
        if (!version.isEmpty() && !KNOWN_VERSION.equals(version)) {
            throw new ConfigReadException(err(ReasonCodes.CFG_XML_VERSION_UNSUPPORTED, name,
                    "스키마 판이 유틸이 아는 것보다 높다. 기대: " + KNOWN_VERSION + ", 실제: " + version));
        }

        List<ConfigEntry> entries = new ArrayList<>();
        // Only the key set of seen matters; the same map goes to every visit call, so duplicates
        // are caught across the whole document.
        Map<String, Integer> seen = new LinkedHashMap<>();
        // Each top-level element starts a path equal to its own tag:
        // <db><pool><size>5</size></pool></db> yields key db.pool.size with value 5.
        for (Element child : childElements(root)) {
            visit(child, localName(child), entries, seen, name);
        }
        return new RawConfig(entries, "xml");
    }

    /**
     * 요소 하나를 순회한다.
     *
     * @param elem 순회할 요소
     * @param path 이 요소가 여는 설정 키 기준 경로(예: {@code db.pool})
     */
    private void visit(Element elem, String path, List<ConfigEntry> entries, Map<String, Integer> seen,
                       String file) throws ConfigReadException {
        List<Element> children = childElements(elem);

        // (1) 리프: 자식 요소가 없다 → path 에 값(trim) 1개
        if (children.isEmpty()) {
            emit(path, List.of(text(elem)), entries, seen, file);
            return;
        }

        // (2) 목록 스타일: 자식이 전부 <path>/<location>/<item> 이고 모두 리프다 → path 에 문자열 리스트 1개
        if (allListItems(children)) {
            List<String> values = new ArrayList<>(children.size());
            for (Element c : children) values.add(text(c));
            emit(path, values, entries, seen, file);
            return;
        }

        // (3) 나머지: 각 자식마다 열린 이름인지 먼저 판정, 아니면 path + "." + 태그로 재귀
        for (Element c : children) {
            String tag = localName(c);
            OpenName on = openNameFor(path, tag);
            if (on != null) {
                // getAttribute yields "" both for a missing and an empty attribute, so name="" is
                // rejected the same as no attribute.
                String attrValue = c.getAttribute(on.attr);
                if (attrValue.isEmpty()) {
                    throw new ConfigReadException(err(ReasonCodes.CFG_XML_SCHEMA, file,
                            "<" + tag + "> 에 '" + on.attr + "' 속성이 필요하다(열린 이름 키)."));
                }
                // 열린 이름 스키마: <자식 attr=…>값</자식> → 접두사 + 속성 값, 값은 그 요소의 텍스트(trim)
                emit(on.base + attrValue, List.of(text(c)), entries, seen, file);
            } else {
                // Children that match no rule recurse with the path extended by their tag, so
                // sibling elements sharing a tag map to the same key and fail in emit.
                visit(c, path + "." + tag, entries, seen, file);
            }
        }
    }

    /** 엔트리를 낸다. 같은 키가 두 번이면 실패한다. */
    private void emit(String key, List<String> values, List<ConfigEntry> entries, Map<String, Integer> seen,
                      String file) throws ConfigReadException {
        // Keys from different branches collide too: <default><value
        // type="x">1</value><x>2</x></default> produces default.x twice and fails on the second.
        if (seen.containsKey(key)) {
            throw new ConfigReadException(err(ReasonCodes.CFG_DUPLICATE_KEY, file,
                    "같은 요소 경로가 두 번 나온다(키 '" + key + "'). 조치: 하나만 남기십시오."));
        }
        seen.put(key, 1);
        // Line and column are always 0 here, and the raw text joins the values with commas, so [a,
        // b] is stored as "a,b".
        entries.add(new ConfigEntry(key, values, file, 0, 0, String.join(",", values)));
    }

    /** 자식이 비어 있지 않고 모두 {@code <path>}/{@code <location>}/{@code <item>} 리프이면 목록 스타일이다. */
    private static boolean allListItems(List<Element> children) {
        for (Element c : children) {
            if (!LIST_ITEM_TAGS.contains(localName(c)) || !childElements(c).isEmpty()) return false;
        }
        // The empty check only matters for other callers; visit has already treated an element
        // with no children as a leaf.
        return !children.isEmpty();
    }

    /** 부모 경로 + 자식 태그가 열린 이름 스키마면 그 규칙, 아니면 {@code null}. */
    private static OpenName openNameFor(String parentPath, String childTag) {
        return OPEN_NAMES.get(parentPath + "/" + childTag);
    }

    /** 직속 자식 요소(텍스트·주석 제외). */
    private static List<Element> childElements(Element e) {
        List<Element> out = new ArrayList<>();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            // Only element nodes are kept, so whitespace text, comments and processing
            // instructions between tags never affect leaf or list detection.
            if (n.getNodeType() == Node.ELEMENT_NODE) out.add((Element) n);
        }
        return out;
    }

    /** 로컬 이름(없으면 노드 이름). */
    private static String localName(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }

    /** 직속 텍스트·CDATA 자식을 이어 붙여 trim 한 값. */
    private static String text(Element e) {
        StringBuilder sb = new StringBuilder();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            // Text inside nested elements and comments is excluded; CDATA counts, so
            // <v><![CDATA[a<b]]></v> yields a<b.
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        // Trimming drops the surrounding whitespace and newlines of indented files but keeps inner
        // spaces.
        return sb.toString().trim();
    }

    private static byte[] readBytes(Path file, String name) throws ConfigReadException {
        // Same checks and reason codes as the properties loader, but built through err so the
        // diagnostics carry this loader's rule references.
        if (!Files.exists(file)) {
            throw new ConfigReadException(err(ReasonCodes.CFG_FILE_NOT_FOUND, name,
                    "설정 파일이 없다: " + file));
        }
        if (Files.isDirectory(file)) {
            throw new ConfigReadException(err(ReasonCodes.CFG_FILE_NOT_READABLE, name,
                    "설정 파일이 디렉터리다: " + file));
        }
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new ConfigReadException(err(ReasonCodes.CFG_FILE_NOT_READABLE, name,
                    "설정 파일을 읽을 수 없다: " + file), e);
        }
    }

    /**
     * {@code STRICT} 프로파일 파서로 읽는다. 메시지에 DOCTYPE 이 든 파싱 오류는
     * {@code CFG_XML_DOCTYPE_FORBIDDEN}, 그 밖의 형식 깨짐은 {@code CFG_XML_MALFORMED} 로 실패한다.
     */
    private static Document parse(byte[] bytes, String name) throws ConfigReadException {
        try {
            // A new builder is made on every call, so no parser state is shared between loads.
            DocumentBuilder b = SecureXmlFactory.newDocumentBuilder(SecureXmlFactory.Profile.STRICT);
            return b.parse(new InputSource(new ByteArrayInputStream(bytes)));
        } catch (SAXParseException e) {
            String msg = String.valueOf(e.getMessage());
            // DOCTYPE is recognised only by that word appearing in the parser's message,
            // upper-cased so any case matches; every other parse message becomes
            // CFG_XML_MALFORMED.
            if (msg.toUpperCase(Locale.ROOT).contains("DOCTYPE")) {
                throw new ConfigReadException(errAt(ReasonCodes.CFG_XML_DOCTYPE_FORBIDDEN, name, e.getLineNumber(),
                        "설정 XML 에 DOCTYPE 선언이 있다(금지). 조치: DOCTYPE 을 제거하십시오."), e);
            }
            throw new ConfigReadException(errAt(ReasonCodes.CFG_XML_MALFORMED, name, e.getLineNumber(),
                    "형식이 깨진 XML: " + msg), e);
        } catch (SAXException e) {
            throw new ConfigReadException(err(ReasonCodes.CFG_XML_MALFORMED, name,
                    "형식이 깨진 XML: " + e.getMessage()), e);
        } catch (IOException e) {
            throw new ConfigReadException(err(ReasonCodes.CFG_FILE_NOT_READABLE, name,
                    "XML 을 읽을 수 없다: " + e.getMessage()), e);
        } catch (IllegalStateException e) {
            // 안전한 파서를 구성하지 못한 경우도 같은 실패 형식으로 돌려준다.
            throw new ConfigReadException(err(ReasonCodes.CFG_XML_MALFORMED, name,
                    "안전한 XML 파서를 구성할 수 없다: " + e.getMessage()), e);
        }
    }

    /** 파일 단위 진단(line=0). 어떤 설정 파일인지({@code file}) 포함한다. */
    private static Diagnostic err(ReasonCode code, String file, String message) {
        return errAt(code, file, 0, message);
    }

    /** 줄 위치가 있는 진단. 어떤 설정 파일인지({@code file}) 포함한다. */
    private static Diagnostic errAt(ReasonCode code, String file, int line, String message) {
        // getLineNumber returns -1 when unknown, which Math.max turns into 0, so a missing line
        // looks the same as a file-level error.
        return new Diagnostic(Severity.ERROR, code, message,
                new SourceLocation(file, Math.max(line, 0), 0, Origin.CONFIG), file, List.of("R22-1", "R22-4"));
    }

}
