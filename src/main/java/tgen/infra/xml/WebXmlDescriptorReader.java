/*
 * Reads a web.xml descriptor into servlet mappings by parsing it with the DOCTYPE-tolerant builder
 * and building a name-to-class map from servlet elements and a name-to-patterns map from
 * servlet-mapping elements, then joining the two by servlet name. A parse failure or missing root
 * comes back as notAnalyzed with a warning instead of an exception; only a null descriptor throws.
 * The output lists servlets in servlet-element order, followed by names that appear only in
 * mappings, in the order their first mapping appeared.
 */
package tgen.infra.xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.web.ServletMapping;
import tgen.spi.WebDescriptorReader;
import tgen.spi.WebDescriptorResource;

/**
 * {@code WEB-INF/web.xml} 을 읽어 {@code servlet-mapping} 의 {@code url-pattern} 과
 * {@code servlet-class} 를 뽑는다.
 *
 * <p>web.xml 은 DOCTYPE 을 선언할 수 있으므로 {@link SecureXmlFactory.Profile#DOCTYPE_TOLERANT}
 * 프로파일을 쓴다. 읽기 실패는 예외를 던지지 않고 빈 매핑과 {@code WEB_DESCRIPTOR_READ_FAILED}
 * Diagnostic 으로 알린다.
 *
 * <p>{@code <servlet>} 요소 없이 {@code servlet-mapping} 만 있는 이름은 {@code servlet-class} 를
 * 빈 문자열로 내린다.
 */
public final class WebXmlDescriptorReader implements WebDescriptorReader {

    @Override
    public Analyzed<List<ServletMapping>> read(WebDescriptorResource descriptor) {
        // A null descriptor is treated as a caller error and thrown, unlike unreadable content,
        // which is reported.
        if (descriptor == null) {
            throw new IllegalArgumentException("descriptor 는 null 일 수 없다");
        }
        String path = descriptor.path();
        Document dom;
        try {
            DocumentBuilder builder = SecureXmlFactory.newDocumentBuilder(SecureXmlFactory.Profile.DOCTYPE_TOLERANT);
            // Any exception, including one from creating the builder, is caught below, so bad
            // content never reaches the caller as an exception.
            dom = builder.parse(new ByteArrayInputStream(descriptor.content()));
        } catch (Exception e) {
            // malformed / 빈 본문 → 예외 대신 NOT_ANALYZED + Diagnostic.
            return Analyzed.notAnalyzed(List.of(),
                    List.of(diag(Severity.WARN, ReasonCodes.WEB_DESCRIPTOR_READ_FAILED,
                            "web.xml 을 읽지 못했다: " + e.getMessage(), path)));
        }
        Element root = dom.getDocumentElement();
        if (root == null) {
            return Analyzed.notAnalyzed(List.of(),
                    List.of(diag(Severity.WARN, ReasonCodes.WEB_DESCRIPTOR_READ_FAILED, "web.xml 의 루트 요소가 없다", path)));
        }

        // servlet-name → servlet-class (servlet 요소가 있는 web.xml 일 때만).
        Map<String, String> classByName = new LinkedHashMap<>();
        for (Element servlet : childrenByLocalName(root, "servlet")) {
            String name = childText(servlet, "servlet-name");
            String clazz = childText(servlet, "servlet-class");
            if (name != null && !name.isEmpty()) {
                // If a servlet-name repeats, the later class replaces the earlier one but the
                // entry keeps its first position; a missing class becomes "".
                classByName.put(name, clazz == null ? "" : clazz);
            }
        }

        // servlet-mapping → (servlet-name, url-pattern 여러 개). 요소 순서대로 모은다.
        Map<String, List<String>> patternsByName = new LinkedHashMap<>();
        for (Element mapping : childrenByLocalName(root, "servlet-mapping")) {
            String name = childText(mapping, "servlet-name");
            // Mappings without a servlet-name are dropped, since there is nothing to join them on.
            if (name == null || name.isEmpty()) continue;
            // Mappings with the same name accumulate: two mappings for "app" with "/a" and "/b"
            // give ["/a", "/b"].
            List<String> pats = patternsByName.computeIfAbsent(name, k -> new ArrayList<>());
            for (Element pat : childrenByLocalName(mapping, "url-pattern")) {
                String text = text(pat);
                // Patterns that are empty after trimming are skipped.
                if (text != null && !text.isEmpty()) pats.add(text);
            }
        }

        List<ServletMapping> out = new ArrayList<>();
        // <servlet> 요소 순서대로 ServletMapping 구성.
        for (Map.Entry<String, String> e : classByName.entrySet()) {
            // A servlet with no mapping still appears, with an empty pattern list.
            List<String> pats = patternsByName.getOrDefault(e.getKey(), List.of());
            out.add(new ServletMapping(e.getKey(), e.getValue(), pats));
        }
        // servlet 요소 없이 mapping 만 있는 이름 — servlet-class 는 빈 문자열.
        for (Map.Entry<String, List<String>> e : patternsByName.entrySet()) {
            if (!classByName.containsKey(e.getKey())) {
                out.add(new ServletMapping(e.getKey(), "", e.getValue()));
            }
        }
        // The result is an unmodifiable copy, so callers cannot change the returned list.
        return Analyzed.complete(List.copyOf(out));
    }

    /** 직계 자식 요소 중 로컬이름이 일치하는 것(prefix 무시)을 문서 순서대로. */
    private static List<Element> childrenByLocalName(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        NodeList kids = parent.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            Node n = kids.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            if (localNameOf((Element) n).equals(localName)) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static String localNameOf(Element el) {
        String ln = el.getLocalName();
        if (ln != null) return ln;
        String tag = el.getTagName();
        int colon = tag.indexOf(':');
        // When the builder is not namespace-aware the prefix is cut off by hand, so "j2ee:servlet"
        // matches "servlet".
        return colon >= 0 ? tag.substring(colon + 1) : tag;
    }

    private static String childText(Element parent, String localName) {
        List<Element> kids = childrenByLocalName(parent, localName);
        // Only the first matching child is read; null when there is none, which callers handle the
        // same as empty.
        return kids.isEmpty() ? null : text(kids.get(0));
    }

    private static String text(Element el) {
        String t = el.getTextContent();
        // getTextContent joins all descendant text, and the trim removes the indentation around
        // values.
        return t == null ? null : t.trim();
    }

    private static Diagnostic diag(Severity sev, ReasonCode code, String msg, String path) {
        String p = path == null ? "" : path;
        return new Diagnostic(sev, code, msg, new SourceLocation(p, 0, 0, Origin.XML), p, List.of());
    }
}
