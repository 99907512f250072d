/*
 * Turns one analyzed type into a list of web entry points. It checks the Spring MVC and servlet
 * models independently, so a type matching both yields entries from each. Spring handlers are
 * methods carrying a mapping annotation, with the class-level path joined in front. Servlet
 * handlers are the doGet/doPost/doPut/doDelete/service methods, whose URL comes from @WebServlet
 * first and then from the supplied servlet mappings. Every path goes through resolvePath, which
 * appends a WEB_URL_UNRESOLVED warning to a shared gaps list when it cannot accept the path, and
 * recognize reports a partial result whenever that list is non-empty.
 */
package tgen.algo.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.AnnotationUse;
import tgen.domain.code.AnnotationValue;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.framework.DetectionEvidence;
import tgen.domain.framework.Versioned;
import tgen.domain.web.EntryKind;
import tgen.domain.web.HttpMethod;
import tgen.domain.web.RequestBinding;
import tgen.domain.web.RequestSlot;
import tgen.domain.web.ServletMapping;
import tgen.domain.web.WebEntryPoint;

/**
 * 웹 진입점을 식별한다(Spring MVC·서블릿).
 * 동일 타입에 두 모델이 섞여도 각 모델의 진입점을 각각 낸다.
 * 경로가 비었거나 상수가 아니면(패턴·자리표시자) WEB_URL_UNRESOLVED 진단을 남기고 경로를 미해결로 둔다.
 */
public final class WebEntryPointRecognizer {

    /**
     * Rejects null inputs, so a missing deployment descriptor must be passed as an empty list.
     * Both recognizers fill out and gaps in place, Spring first, so Spring entries come before
     * servlet entries in the returned immutable copy.
     */
    public Analyzed<List<WebEntryPoint>> recognize(TypeModel type, List<ServletMapping> servletMappings) {
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (servletMappings == null) {
            throw new IllegalArgumentException("servletMappings 는 null 일 수 없다(없으면 빈 목록)");
        }
        List<WebEntryPoint> out = new ArrayList<>();
        List<Diagnostic> gaps = new ArrayList<>();
        if (isSpringController(type)) recognizeSpringMvc(type, out, gaps);
        if (isServlet(type)) recognizeServlet(type, servletMappings, out, gaps);
        return gaps.isEmpty() ? Analyzed.complete(List.copyOf(out)) : Analyzed.partial(List.copyOf(out), gaps);
    }

    // ============================================================ Spring MVC

    private boolean isSpringController(TypeModel type) {
        // Matches on the simple name only, so an annotation named Controller or RestController
        // from any package counts.
        for (AnnotationUse a : type.annotations()) {
            String n = simpleName(a.type());
            if (n.equals("Controller") || n.equals("RestController")) return true;
        }
        return false;
    }

    private void recognizeSpringMvc(TypeModel type, List<WebEntryPoint> out, List<Diagnostic> gaps) {
        // The class-level mapping path, if any, is put in front of every handler path, and the one
        // evidence record built here is shared by all entries of this type.
        Optional<String> classPath = mappingPath(type.annotations());
        String evidenceAnno = springEvidence(type.annotations());
        Versioned<String> origin = Versioned.detected("spring-mvc", List.of(
            new DetectionEvidence("annotation", evidenceAnno, type.name().sourceName())));
        for (MethodModel m : type.methods()) {
            Optional<AnnotationUse> mapping = mappingAnnotation(m.annotations());
            // Methods without a mapping annotation are skipped silently and leave no diagnostic.
            if (mapping.isEmpty()) continue;
            Optional<String> methodPath = mappingPath(m.annotations());
            // Example: class path "api/" and method path "users" normalize to "/api" and "/users"
            // and combine to "/api/users". If both are absent the result is empty, and resolvePath
            // records an unresolved path.
            String combined = combinePath(classPath.orElse(""), methodPath.orElse(""));
            // The HTTP method comes from the first mapping annotation, while mappingPath takes the
            // first mapping annotation that has a path; with one mapping annotation per method
            // both read the same one.
            Optional<HttpMethod> httpMethod = httpMethodOf(mapping.get(), m.annotations());
            Outcome<String> pathTemplate = resolvePath(combined, m.ref(), gaps);
            List<RequestBinding> bindings = bindingsOf(m);
            out.add(new WebEntryPoint(m.ref(), EntryKind.SPRING_ANNOTATED, pathTemplate,
                httpMethod, origin, bindings, m.location()));
        }
    }

    private String springEvidence(List<AnnotationUse> annos) {
        for (AnnotationUse a : annos) {
            String n = simpleName(a.type());
            if (n.equals("RestController")) return "@RestController";
            if (n.equals("Controller")) return "@Controller";
        }
        // Reached only when neither name is present, which isSpringController has already ruled
        // out before this is called; the fallback keeps the evidence text non-null.
        return "@Controller";
    }

    private Optional<AnnotationUse> mappingAnnotation(List<AnnotationUse> annos) {
        for (AnnotationUse a : annos) {
            if (isMappingAnnotation(simpleName(a.type()))) return Optional.of(a);
        }
        return Optional.empty();
    }

    private boolean isMappingAnnotation(String n) {
        return n.equals("RequestMapping") || n.equals("GetMapping") || n.equals("PostMapping")
            || n.equals("PutMapping") || n.equals("DeleteMapping") || n.equals("PatchMapping");
    }

    /** 매핑 애노테이션이 선언한 경로(value/path 속성의 첫 문자열). */
    private Optional<String> mappingPath(List<AnnotationUse> annos) {
        // An annotation whose value and path are both missing or empty is passed over, so a later
        // mapping annotation can still supply the path.
        for (AnnotationUse a : annos) {
            if (isMappingAnnotation(simpleName(a.type()))) {
                Optional<String> p = stringAttr(a, "value", "path");
                if (p.isPresent()) return p;
            }
        }
        return Optional.empty();
    }

    private Optional<HttpMethod> httpMethodOf(AnnotationUse mapping, List<AnnotationUse> annos) {
        String n = simpleName(mapping.type());
        switch (n) {
            case "GetMapping": return Optional.of(HttpMethod.GET);
            case "PostMapping": return Optional.of(HttpMethod.POST);
            case "PutMapping": return Optional.of(HttpMethod.PUT);
            case "DeleteMapping": return Optional.of(HttpMethod.DELETE);
            case "PatchMapping": return Optional.of(HttpMethod.PATCH);
            // For RequestMapping and other unnamed cases, the method attribute is read as raw text
            // and scanned in HttpMethod declaration order, so text such as RequestMethod.POST
            // yields POST. A missing attribute gives an empty result, meaning no specific verb.
            default: {
                String methodText = rawAttrText(mapping, "method");
                if (methodText != null) {
                    for (HttpMethod hm : HttpMethod.values()) {
                        if (methodText.contains(hm.name())) return Optional.of(hm);
                    }
                }
                return Optional.empty();
            }
        }
    }

    // ============================================================ Servlet

    private boolean isServlet(TypeModel type) {
        Optional<TypeRef> sup = type.superclass();
        // A direct superclass written as HttpServlet (bare, or in javax/jakarta form) or a
        // @WebServlet annotation is enough. Inheritance through an intermediate base class is not
        // followed.
        if (sup.isPresent() && eeServletType(sup.get().asWritten(), "HttpServlet")) return true;
        for (AnnotationUse a : type.annotations()) {
            if (simpleName(a.type()).equals("WebServlet")) return true;
        }
        return false;
    }

    private void recognizeServlet(TypeModel type, List<ServletMapping> servletMappings,
                                  List<WebEntryPoint> out, List<Diagnostic> gaps) {
        String eeNs = eeNamespaceOf(type);
        Optional<String> annoUrl = webServletUrl(type.annotations());
        Optional<String> xmlUrl = servletUrlFromXml(type.name().sourceName(), servletMappings);
        // The @WebServlet URL takes precedence, and the descriptor mapping is used only when the
        // annotation gives none. One URL is chosen per type and shared by all its handler methods.
        Optional<String> url = annoUrl.isPresent() ? annoUrl : xmlUrl;
        Versioned<String> origin = Versioned.detected("servlet", List.of(
            new DetectionEvidence("ee-namespace", eeNs, type.name().sourceName())));
        for (MethodModel m : type.methods()) {
            String mn = m.ref().name();
            Optional<HttpMethod> hm;
            if (mn.equals("doGet")) hm = Optional.of(HttpMethod.GET);
            else if (mn.equals("doPost")) hm = Optional.of(HttpMethod.POST);
            else if (mn.equals("doPut")) hm = Optional.of(HttpMethod.PUT);
            else if (mn.equals("doDelete")) hm = Optional.of(HttpMethod.DELETE);
            else if (mn.equals("service")) hm = Optional.empty();
            else continue;
            Outcome<String> pathTemplate;
            // A missing URL still produces an entry, with an unresolved path and a recorded gap,
            // instead of dropping the handler.
            if (url.isEmpty()) {
                pathTemplate = unresolvedPath(m.ref(), "서블릿 URL 을 web.xml·@WebServlet 에서 찾지 못함", gaps);
            } else {
                pathTemplate = resolvePath(url.get(), m.ref(), gaps);
            }
            // Servlet entries get an empty binding list; only Spring handlers get parameter
            // bindings from bindingsOf.
            out.add(new WebEntryPoint(m.ref(), EntryKind.SERVLET, pathTemplate,
                hm, origin, List.of(), m.location()));
        }
    }

    private String eeNamespaceOf(TypeModel type) {
        Optional<TypeRef> sup = type.superclass();
        if (sup.isPresent()) {
            String w = sup.get().asWritten();
            // Only the superclass text decides the namespace. A type recognised solely by
            // @WebServlet, or by an unqualified HttpServlet, gets the unknown-namespace label.
            if (w.startsWith("jakarta.servlet")) return "jakarta.servlet";
            if (w.startsWith("javax.servlet")) return "javax.servlet";
        }
        return "servlet(네임스페이스 미상)";
    }

    private boolean eeServletType(String asWritten, String simple) {
        if (asWritten == null) return false;
        // Accepts the bare simple name, the two exact package forms, or any dotted name that ends
        // in the simple name and mentions a javax.servlet or jakarta.servlet package.
        return asWritten.equals(simple)
            || asWritten.equals("javax.servlet.http." + simple)
            || asWritten.equals("jakarta.servlet.http." + simple)
            || (asWritten.endsWith("." + simple)
                && (asWritten.contains("javax.servlet") || asWritten.contains("jakarta.servlet")));
    }

    private Optional<String> webServletUrl(List<AnnotationUse> annos) {
        for (AnnotationUse a : annos) {
            if (simpleName(a.type()).equals("WebServlet")) {
                // urlPatterns is preferred over value, and for an array only the first element is
                // taken, so extra patterns are ignored.
                Optional<String> u = stringAttr(a, "urlPatterns", "value");
                if (u.isPresent()) return u;
            }
        }
        return Optional.empty();
    }

    private Optional<String> servletUrlFromXml(String className, List<ServletMapping> mappings) {
        for (ServletMapping m : mappings) {
            // Matches the exact source name and returns the first URL pattern of the first mapping
            // that has any; mappings with no patterns are skipped.
            if (m.className().equals(className) && !m.urlPatterns().isEmpty()) {
                return Optional.of(m.urlPatterns().get(0));
            }
        }
        return Optional.empty();
    }

    // ============================================================ 바인딩·경로·속성

    private List<RequestBinding> bindingsOf(MethodModel m) {
        List<RequestBinding> out = new ArrayList<>();
        for (ParameterModel p : m.parameters()) {
            bindingOf(p).ifPresent(out::add);
        }
        return out;
    }

    /**
     * The first parameter annotation with a known slot decides the binding. Parameters without one
     * default to query-or-form parameters, so bindingsOf always yields one binding per parameter.
     */
    private Optional<RequestBinding> bindingOf(ParameterModel p) {
        for (AnnotationUse a : p.annotations()) {
            String n = simpleName(a.type());
            RequestSlot slot = slotOf(n);
            if (slot != null) {
                Optional<String> name = stringAttr(a, "value", "name");
                boolean nameKnown = name.isPresent();
                Optional<String> dv = stringAttr(a, "defaultValue");
                Tri required = requiredOf(a);
                // The name prefers the annotation's value/name, then the declared parameter name
                // unless it is synthetic, else empty; nameKnown is true when either source gives a
                // real name. Example: @RequestParam with no value on a synthetic parameter gives
                // name "" with nameKnown built from false.
                return Optional.of(new RequestBinding(slot,
                    name.orElse(p.nameIsSynthetic() ? "" : p.name()),
                    Optional.of(p.index()),
                    Tri.of(nameKnown || !p.nameIsSynthetic()),
                    dv, required));
            }
        }
        // Unannotated parameters get no default value and an unknown required flag.
        Tri nameKnown = Tri.of(!p.nameIsSynthetic());
        return Optional.of(new RequestBinding(RequestSlot.QUERY_OR_FORM_PARAM,
            p.nameIsSynthetic() ? "" : p.name(),
            Optional.of(p.index()), nameKnown, Optional.empty(), Tri.UNKNOWN));
    }

    private RequestSlot slotOf(String annoSimpleName) {
        switch (annoSimpleName) {
            case "RequestParam": return RequestSlot.QUERY_OR_FORM_PARAM;
            case "PathVariable": return RequestSlot.PATH_VARIABLE;
            case "RequestHeader": return RequestSlot.HEADER;
            case "CookieValue": return RequestSlot.COOKIE;
            case "RequestBody": return RequestSlot.BODY_PROPERTY;
            default: return null;
        }
    }

    /**
     * Reads raw text so unresolved expressions still count. Text containing false yields NO,
     * otherwise text containing true yields YES, and absent or other text yields UNKNOWN.
     */
    private Tri requiredOf(AnnotationUse a) {
        String r = rawAttrText(a, "required");
        if (r == null) return Tri.UNKNOWN;
        if (r.contains("false")) return Tri.NO;
        if (r.contains("true")) return Tri.YES;
        return Tri.UNKNOWN;
    }

    /** 상수식인 경로만 URL 로 채택, 그 외엔 추측하지 않고 보류. */
    private Outcome<String> resolvePath(String path, MethodRef ref, List<Diagnostic> gaps) {
        if (path.isEmpty()) return unresolvedPath(ref, "경로가 비어 있다", gaps);
        if (path.contains("*") || path.contains("${")) {
            return unresolvedPath(ref, "경로가 상수식이 아니다(패턴·자리표시자): " + path, gaps);
        }
        return new Outcome.Ok<>(path);
    }

    private Outcome<String> unresolvedPath(MethodRef ref, String why, List<Diagnostic> gaps) {
        // The location carries only the owner's source name, with a zeroed position. The same
        // diagnostic is appended to gaps and also wrapped in the returned Unresolved outcome.
        Diagnostic d = new Diagnostic(Severity.WARN, ReasonCodes.WEB_URL_UNRESOLVED, why,
            new SourceLocation(ref.owner().sourceName(), 0, 0, Origin.SOURCE),
            ref.name(), List.of());
        gaps.add(d);
        return new Outcome.Unresolved<>(d, List.of());
    }

    private String combinePath(String classPath, String methodPath) {
        String c = normalize(classPath);
        String m = normalize(methodPath);
        if (c.isEmpty() || (c.equals("/") && !m.isEmpty())) return m;
        if (m.isEmpty()) return c;
        // Both parts already start with one slash and have no trailing slash, so plain
        // concatenation does not double the separator between them.
        return c + m;
    }

    private String normalize(String path) {
        if (path == null || path.isEmpty()) return "";
        // Adds a leading slash and strips trailing ones but keeps a lone root "/"; example
        // "users//" becomes "/users".
        String p = path.startsWith("/") ? path : "/" + path;
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    // ============================================================ 속성 추출(입력 모델 값에서, 판단이 아닌 추출)

    private Optional<String> stringAttr(AnnotationUse a, String... keys) {
        for (String key : keys) {
            // Keys are tried in order, and a key whose value is missing, non-string or empty falls
            // through to the next.
            AnnotationValue v = a.attributes().get(key);
            Optional<String> s = asString(v);
            if (s.isPresent()) return s;
        }
        return Optional.empty();
    }

    private Optional<String> asString(AnnotationValue v) {
        if (v instanceof AnnotationValue.ConstValue cv
            && cv.value() instanceof ConstantValue.StringConst sc) {
            // Empty strings count as absent, which lets path or a later annotation supply the URL
            // when value is empty.
            return sc.value().isEmpty() ? Optional.empty() : Optional.of(sc.value());
        }
        if (v instanceof AnnotationValue.ArrayValue av && !av.elements().isEmpty()) {
            // Only the first array element is read, recursively, so nested arrays also resolve to
            // their first string.
            return asString(av.elements().get(0));
        }
        return Optional.empty();
    }

    /** 속성 값을 원문 텍스트로(required·method 판정용). */
    private String rawAttrText(AnnotationUse a, String key) {
        AnnotationValue v = a.attributes().get(key);
        if (v == null) return null;
        // The text form feeds the substring checks in requiredOf and httpMethodOf. An unresolved
        // expression keeps its source text, and a string or boolean constant becomes its printed
        // value.
        if (v instanceof AnnotationValue.UnresolvedValue uv) return uv.sourceText();
        if (v instanceof AnnotationValue.ConstValue cv) return String.valueOf(constText(cv.value()));
        if (v instanceof AnnotationValue.TypeRefValue tv) return tv.type().asWritten();
        if (v instanceof AnnotationValue.ArrayValue av && !av.elements().isEmpty()) {
            return rawElemText(av.elements().get(0));
        }
        return v.toString();
    }

    private String rawElemText(AnnotationValue v) {
        if (v instanceof AnnotationValue.UnresolvedValue uv) return uv.sourceText();
        if (v instanceof AnnotationValue.ConstValue cv) return String.valueOf(constText(cv.value()));
        if (v instanceof AnnotationValue.TypeRefValue tv) return tv.type().asWritten();
        return v.toString();
    }

    private Object constText(ConstantValue cv) {
        if (cv instanceof ConstantValue.StringConst sc) return sc.value();
        if (cv instanceof ConstantValue.BooleanConst bc) return bc.value();
        return cv.toString();
    }

    private String simpleName(TypeRef type) {
        String w = type.asWritten();
        if (w == null || w.isEmpty()) return "";
        // Strips a leading @, generic arguments and the package, e.g. "@org.x.GetMapping" gives
        // "GetMapping" and "java.util.List<String>" gives "List".
        if (w.startsWith("@")) w = w.substring(1);
        int lt = w.indexOf('<');
        if (lt >= 0) w = w.substring(0, lt);
        int dot = w.lastIndexOf('.');
        return dot < 0 ? w : w.substring(dot + 1);
    }
}
