package tgen.algo.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import tgen.algo.codegen.JUnitDialect;
import tgen.domain.branch.BranchCaseEntry;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchOwner;
import tgen.domain.code.Modifiers;
import tgen.domain.code.Visibility;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.output.AnnotationUseModel;
import tgen.domain.output.CommentKind;
import tgen.domain.output.CommentLine;
import tgen.domain.output.CommentStmt;
import tgen.domain.output.Expr;
import tgen.domain.output.ExprStmt;
import tgen.domain.output.MethodDecl;
import tgen.domain.output.MethodRole;
import tgen.domain.output.Stmt;
import tgen.domain.plan.TodoNote;
import tgen.domain.web.HttpMethod;
import tgen.domain.web.HttpRequestSpec;
import tgen.domain.web.NameValue;
import tgen.domain.web.RequestBinding;
import tgen.domain.web.RequestSlot;
import tgen.domain.web.StatusAssert;
import tgen.domain.web.UnreachablePolicy;
import tgen.domain.web.WebDisposition;
import tgen.domain.web.WebEntryPoint;
import tgen.domain.web.WebExpectation;
import tgen.domain.web.WebRuntimeSettings;
import tgen.domain.web.WebTestCase;

/**
 * 웹 진입점마다 &quot;전송 → 상태 단언&quot; 테스트 메서드를 만들고, 장부에서 그 핸들러에 속한 사례 id 에 처리 결과를 표시한다.
 *
 * <p><b>생성 규칙:</b></p>
 * <ul>
 *   <li>본문은 전송 수단의 {@code sendStatements} 로 펼치고, 그 뒤에 {@code assertTrue(…, "…")} 로 상태 단언을 붙인다.</li>
 *   <li>메서드명은 {@code testWeb}+핸들러명(첫 글자 대문자)이며, 겹치면 {@code _2}, {@code _3} … 접미사로 푼다.</li>
 *   <li>다음 경우에는 본문 없는 자리표시자 테스트({@code //TODO} + 비활성 어노테이션)를 만든다:
 *       URL 을 정적으로 정하지 못함, 전송 수단이 보낼 수 없는 HTTP 메서드, https 기준 URL 을 다루지 못하는 전송 수단,
 *       세션 속성 입력, 이름을 모르는 필수 요청 파라미터.</li>
 *   <li>세션 로그인 경로가 있으면 {@code tgenWebLogin()} 보조 메소드를 붙이고, 요청마다 그 쿠키를
 *       {@code Cookie} 헤더로 보낸다.</li>
 * </ul>
 *
 * <p><b>기본 요청:</b> 경로 변수는 {@code "0"} 으로 채우고, 이름을 아는 필수 query 파라미터만 값을 비운 채 붙인다.
 * 선택 query 는 넣지 않는다.</p>
 */
public final class WebCaseSynthesizer {

    /** 웹 설정 값 묶음. */
    public record Params(
            String transportKey,
            String baseUrl,
            HttpMethod defaultMethod,
            String requestCharset,
            int connectTimeoutMillis,
            int readTimeoutMillis,
            StatusAssert assertStatus,
            UnreachablePolicy onUnreachable,
            List<NameValue> extraHeaders,
            String sessionLoginPath,
            List<String> sessionCookieNames) {
        /**
         * All values are checked before the record exists, so later code reads the fields without
         * null checks; an absent base URL arrives as an empty string and is handled by synthesize,
         * not here.
         */
        public Params {
            if (transportKey == null || transportKey.isEmpty()) throw new IllegalArgumentException("transportKey 는 null·빈 문자열일 수 없다");
            if (baseUrl == null) throw new IllegalArgumentException("baseUrl 은 null 일 수 없다(없으면 빈 문자열)");
            if (defaultMethod == null) throw new IllegalArgumentException("defaultMethod 는 null 일 수 없다");
            if (requestCharset == null || requestCharset.isEmpty()) {
                throw new IllegalArgumentException("requestCharset 은 null·빈 문자열일 수 없다");
            }
            // Both timeouts must be at least 1 millisecond; the emitted code passes them unchanged
            // to the connection setters.
            if (connectTimeoutMillis < 1 || readTimeoutMillis < 1) {
                throw new IllegalArgumentException("타임아웃은 1 이상이어야 한다");
            }
            if (assertStatus == null) throw new IllegalArgumentException("assertStatus 는 null 일 수 없다");
            if (onUnreachable == null) throw new IllegalArgumentException("onUnreachable 은 null 일 수 없다");
            if (extraHeaders == null) throw new IllegalArgumentException("extraHeaders 는 null 일 수 없다(없으면 빈 목록)");
            // The header list is replaced by an unmodifiable copy, so later changes to the
            // caller's list never reach requests; List.copyOf also throws on a null element.
            extraHeaders = List.copyOf(extraHeaders);
            // An empty login path leaves session keeping off.
            if (sessionLoginPath == null) throw new IllegalArgumentException("sessionLoginPath 는 null 일 수 없다(없으면 빈 문자열)");
            if (sessionCookieNames == null) throw new IllegalArgumentException("sessionCookieNames 는 null 일 수 없다(없으면 빈 목록)");
            sessionCookieNames = List.copyOf(sessionCookieNames);
        }
    }

    private final JUnitDialect dialect;
    private final JUnitVersion junit;

    /**
     * The dialect supplies the test, disabled and assertion forms used below; the JUnit version
     * only travels into WebRuntimeSettings.
     */
    public WebCaseSynthesizer(JUnitDialect dialect, JUnitVersion junit) {
        if (dialect == null) throw new IllegalArgumentException("dialect 는 null 일 수 없다");
        if (junit == null) throw new IllegalArgumentException("junit 은 null 일 수 없다");
        this.dialect = dialect;
        this.junit = junit;
    }

    /**
     * 진입점과 장부를 받아 테스트 메서드와 헬퍼를 만든다.
     *
     * @param entryPoints   웹 진입점 목록
     * @param ledgerForType 같은 클래스로 좁힌 장부(핸들러별 사례 id 를 뽑는 근거)
     * @param params        웹 설정 값 묶음
     */
    public WebSynthesis synthesize(List<WebEntryPoint> entryPoints,
                                   List<BranchCaseEntry> ledgerForType,
                                   Params params) {
        if (entryPoints == null) throw new IllegalArgumentException("entryPoints 는 null 일 수 없다");
        if (ledgerForType == null) throw new IllegalArgumentException("ledgerForType 는 null 일 수 없다");
        if (params == null) throw new IllegalArgumentException("params 는 null 일 수 없다");

        // 빈 baseUrl 이면 웹 케이스를 하나도 만들지 않고 단일 진단만 남긴다.
        String baseDefault = stripTrailingSlash(params.baseUrl());
        // stripTrailingSlash trims before this test, so a whitespace-only base URL also ends here,
        // e.g. "  " becomes "".
        if (baseDefault.isEmpty()) {
            Diagnostic d = diag(Severity.WARN, ReasonCodes.WEB_NO_ENTRYPOINT,
                    "web.baseUrl 이 없어 웹 케이스를 만들지 못했다(CR-22)", "(web)");
            return new WebSynthesis(List.of(), List.of(), List.of(), Map.of(), List.of(d));
        }

        // 구현되지 않은 전송 수단 키는 코드를 만들지 않고 단일 진단(ERROR)으로 끝낸다.
        Optional<WebTransport> transportOpt = WebTransports.resolve(params.transportKey());
        // An unknown key stops the whole run rather than each entry point, since no statements can
        // be emitted without a transport.
        if (transportOpt.isEmpty()) {
            ReasonCode rc = WebTransports.isApache(params.transportKey())
                    ? ReasonCodes.WEB_TRANSPORT_NOT_IMPLEMENTED
                    : ReasonCodes.WEB_TRANSPORT_NOT_IMPLEMENTED;
            Diagnostic d = diag(Severity.ERROR, rc,
                    "전송 수단 '" + params.transportKey() + "' 를 이 판이 구현하지 않는다", "(web)");
            return new WebSynthesis(List.of(), List.of(), List.of(), Map.of(), List.of(d));
        }
        WebTransport transport = transportOpt.get();
        // Built once from the stripped base URL and shared by every generated method and by the
        // helper list.
        WebRuntimeSettings settings = new WebRuntimeSettings(baseDefault,
                params.connectTimeoutMillis(), params.readTimeoutMillis(),
                params.requestCharset(), params.onUnreachable(), junit);
        // 세션 유지: 요청마다 tgenWebLogin() 이 얻은 세션 쿠키를 싣는다.
        Optional<Expr> cookie = params.sessionLoginPath().isEmpty()
                ? Optional.empty() : Optional.of(WebCode.selfCall("tgenWebLogin"));

        List<WebTestCase> cases = new ArrayList<>();
        List<MethodDecl> testMethods = new ArrayList<>();
        Map<BranchCaseId, WebDisposition> dispositions = new LinkedHashMap<>();
        List<Diagnostic> diags = new ArrayList<>();
        // Holds every test name issued so far, placeholder or generated; uniqueName both reads and
        // grows it.
        Set<String> usedNames = new LinkedHashSet<>();   // 테스트 메서드명 충돌 회피

        for (WebEntryPoint ep : entryPoints) {
            // Computed before the blocking check so the placeholder and generated branches mark
            // the same rows.
            List<BranchCaseId> coveredRows = rowsOf(ep.handler(), ledgerForType);
            // An entry point without its own HTTP method falls back to the configured default.
            HttpMethod method = ep.method().orElse(params.defaultMethod());

            // 처음 걸린 이유가 있으면 자리표시자를 만든다.
            Optional<Diagnostic> block = blockingReason(ep, method, transport, baseDefault);
            // A blocked entry point still yields one case, one method and one diagnostic.
            if (block.isPresent()) {
                Diagnostic why = block.get();
                diags.add(why);
                WebTestCase wc = placeholderCase(ep, method, why, usedNames, coveredRows);
                cases.add(wc);
                testMethods.add(placeholderMethod(wc, why));
                mark(dispositions, coveredRows, WebDisposition.PLACEHOLDER);
                continue;
            }

            // 막는 이유가 없으면 기본값 요청으로 테스트를 만든다.
            HttpRequestSpec request = defaultRequest(ep, method, params);
            // For example, handler getUser gives testWebGetUser, and a second entry point with the
            // same handler gets testWebGetUser_2.
            String name = uniqueName("testWeb" + capitalize(ep.handler().name()), usedNames);
            // The description, e.g. "GET /users/0?id= — …", becomes the method's doc comment after
            // sanitize.
            String desc = method.name() + " " + request.pathWithQuery() + " — 기본값 케이스";
            WebTestCase wc = new WebTestCase(name, ep, request, coveredRows,
                    WebDisposition.GENERATED,
                    new WebExpectation(params.assertStatus(), params.onUnreachable()),
                    desc, List.of());
            cases.add(wc);
            testMethods.add(generatedMethod(wc, transport, settings, cookie));
            // When two entry points share a handler they cover the same rows, and the later
            // disposition overwrites the earlier one.
            mark(dispositions, coveredRows, WebDisposition.GENERATED);
        }

        // Helpers are requested once, after the loop, even if every entry point became a
        // placeholder; on a name clash the first declaration is kept.
        List<MethodDecl> helpers = new ArrayList<>(transport.helperMethods(settings));
        if (cookie.isPresent()) {
            helpers.add(new WebSessionSupport().loginMethod(params.sessionLoginPath(),
                    params.sessionCookieNames(), settings));
        }
        helpers = dedupByName(helpers);
        return new WebSynthesis(cases, testMethods, helpers, dispositions, diags);
    }

    // ===== 자리표시자 판정 =====

    /** 처음으로 걸리는 이유를 돌려 준다. 없으면 생성 가능. */
    private Optional<Diagnostic> blockingReason(WebEntryPoint ep, HttpMethod method,
                                                WebTransport transport, String baseUrl) {
        // URL 자체가 정적으로 풀리지 않으면 요청 경로를 낼 수 없다.
        if (!ep.urlResolved()) {
            // Checks run in a fixed order and the first hit wins, so an entry point with both an
            // unresolved URL and a session input is reported only as unresolved.
            return Optional.of(diag(Severity.WARN, ReasonCodes.WEB_URL_UNRESOLVED,
                    "진입점의 URL 을 정적으로 정하지 못함", subject(ep)));
        }
        // 전송 수단이 보낼 수 없는 HTTP 메서드(예: HttpURLConnection + PATCH).
        if (!transport.supportsMethod(method)) {
            // The method checked is the resolved one, so a PATCH default blocks every entry point
            // without its own method when the transport rejects PATCH.
            return Optional.of(diag(Severity.WARN, ReasonCodes.WEB_METHOD_UNSUPPORTED_BY_TRANSPORT,
                    "전송 수단 " + transport.id() + " 이 " + method + " 를 보내지 못함(R5)", subject(ep)));
        }
        // https 기준 URL 을 다루지 못하는 전송 수단.
        if (!transport.allowsHttps() && baseUrl.startsWith("https:")) {
            return Optional.of(diag(Severity.WARN, ReasonCodes.WEB_METHOD_UNSUPPORTED_BY_TRANSPORT,
                    "전송 수단 " + transport.id() + " 은 https 기준 URL 을 다루지 못함(R7, CR-21)", subject(ep)));
        }
        // 선택 입력은 막지 않는다 — 필수 입력과 세션 입력만 본다.
        for (RequestBinding b : ep.bindings()) {
            // 세션 속성은 요청으로 실어 보낼 수 없으므로 자리표시자로 돌린다(INFO).
            if (b.slot() == RequestSlot.SESSION_ATTRIBUTE) {
                // Bindings are scanned in order, so a session attribute listed before an unnamed
                // required parameter decides the reason, giving INFO instead of WARN.
                return Optional.of(diag(Severity.INFO, ReasonCodes.WEB_SESSION_INPUT,
                        "세션 속성은 요청으로 줄 수 없음(기본값 케이스 자리표시)", subject(ep)));
            }
            // Only a definite YES counts as required; an unknown requirement never blocks.
            boolean required = b.required() == Tri.YES;
            // A required query or form parameter blocks unless its name is known for certain;
            // other slots and optional parameters pass.
            if (required && b.slot() == RequestSlot.QUERY_OR_FORM_PARAM && b.nameKnown() != Tri.YES) {
                return Optional.of(diag(Severity.WARN, ReasonCodes.WEB_PARAM_NAME_UNKNOWN,
                        "필수 요청 파라미터 이름을 모름(arg0 등)", subject(ep)));
            }
        }
        return Optional.empty();
    }

    // ===== 기본 요청 =====

    /** 경로 + 이름을 아는 필수 query 파라미터(값은 비움)로 요청을 만든다. 선택 입력은 넣지 않는다. */
    private HttpRequestSpec defaultRequest(WebEntryPoint ep, HttpMethod method, Params params) {
        // A template that did not resolve gives an empty path, which the leading-slash rule below
        // turns into "/".
        String path = ep.pathTemplate().isOk() ? (String) ((Outcome.Ok) ep.pathTemplate()).value() : "";
        // {name} 경로 변수는 그대로 두면 라우팅이 안 되므로 "0"으로 채운다.
        path = substitutePathVars(path);
        StringBuilder query = new StringBuilder();
        for (RequestBinding b : ep.bindings()) {
            if (b.slot() != RequestSlot.QUERY_OR_FORM_PARAM) continue;
            // A binding marked as known but with an empty name passes blockingReason and is simply
            // left out of the query here.
            if (b.nameKnown() != Tri.YES || b.name().isEmpty()) continue;
            boolean required = b.required() == Tri.YES;
            if (!required) continue;   // 선택 입력은 기본값 케이스 대상이 아니다.
            // Each kept parameter adds "name=" with no value, joined by '&', e.g. required q and
            // page give "q=&page=".
            if (query.length() > 0) query.append('&');
            query.append(b.name()).append('=');
        }
        // Path "/items" with that query gives "/items?q=&page="; with no required parameters the
        // "?" is left off.
        String pathWithQuery = query.length() == 0 ? path : path + "?" + query;
        // This ensures a leading slash, e.g. "items" becomes "/items" and "" becomes "/", which
        // the transport's base-plus-path concatenation relies on.
        if (pathWithQuery.isEmpty() || !pathWithQuery.startsWith("/")) pathWithQuery = "/" + pathWithQuery;
        List<NameValue> headers = new ArrayList<>(params.extraHeaders());
        // Body and content type stay empty, so the transport's write branch is never taken for
        // these default requests.
        return new HttpRequestSpec(method, pathWithQuery, headers, Optional.empty(), Optional.empty(),
                params.requestCharset());
    }

    /**
     * Replaces each brace-delimited segment, up to the first closing brace, with "0", e.g.
     * "/users/{id}/orders/{oid}" becomes "/users/0/orders/0".
     */
    private static String substitutePathVars(String path) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < path.length()) {
            char c = path.charAt(i);
            if (c == '{') {
                int close = path.indexOf('}', i);
                // An unclosed brace copies the rest unchanged, e.g. "/a/{x" stays "/a/{x".
                if (close < 0) { sb.append(path.substring(i)); break; }
                sb.append('0');   // 기본값 자리 — 의미는 모르므로 0.
                i = close + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    // ===== 생성 본문 =====

    /** 전송 수단이 펼친 요청 문장 + 상태 단언. */
    private MethodDecl generatedMethod(WebTestCase wc, WebTransport transport, WebRuntimeSettings settings,
                                       Optional<Expr> cookie) {
        // Copied into a new list because the assertion is appended here and the transport's list
        // is not owned by this method.
        List<Stmt> body = new ArrayList<>(transport.sendStatements(wc.request(), settings, cookie));
        // The assertion reads the status local declared by the transport's statements, so it can
        // only follow them.
        Optional<Expr> assertion = statusAssertion(wc.expectation().status());
        // 단언이 없으면 전송만 하고 끝낸다.
        assertion.ifPresent(a -> body.add(new ExprStmt(a)));

        CommentLine doc = new CommentLine(CommentKind.WHAT,
                "웹: " + sanitize(wc.description()), Optional.empty());

        // Generated tests carry only the test annotation; the throws clause lets checked I/O
        // exceptions from the send statements escape.
        List<AnnotationUseModel> ann = List.of(dialect.testAnnotation());
        return new MethodDecl(List.of(doc), ann, pub(),
                wc.testMethodName(), List.of(), Optional.empty(),
                List.of(dialect.throwsType()), body, MethodRole.TEST);
    }

    /** 자리표시자 테스트 — 본문 없음, 비활성 어노테이션 + //TODO. */
    private MethodDecl placeholderMethod(WebTestCase wc, Diagnostic why) {
        List<Stmt> body = new ArrayList<>();
        body.add(new CommentStmt(new CommentLine(CommentKind.TODO,
                "자리표시(웹): " + sanitize(shortReason(why)) + " — 값을 정하면 요청을 보내도록 채울 것.",
                Optional.empty())));
        List<AnnotationUseModel> ann = new ArrayList<>();
        // The disabled annotation, when the dialect offers one, goes before the test annotation;
        // without it the placeholder still runs and passes with its empty body.
        dialect.disabledAnnotation(shortReason(why)).ifPresent(ann::add);
        ann.add(dialect.testAnnotation());

        CommentLine doc = new CommentLine(CommentKind.WHAT,
                "웹: " + sanitize(wc.description()), Optional.empty());
        return new MethodDecl(List.of(doc), ann, pub(),
                wc.testMethodName(), List.of(), Optional.empty(),
                List.of(dialect.throwsType()), body, MethodRole.PLACEHOLDER_TEST);
    }

    /** 자리표시자 사례 — 이유 code 와 짧은 사유를 담고, 기대값은 LT_400/FAIL 로 둔다. */
    private WebTestCase placeholderCase(WebEntryPoint ep, HttpMethod method, Diagnostic why,
                                        Set<String> used, List<BranchCaseId> covered) {
        // The placeholder keeps the substituted path so its description names the endpoint, e.g.
        // "/users/{id}" becomes "/users/0"; an unresolved template gives "/".
        String path = ep.pathTemplate().isOk()
                ? substitutePathVars((String) ((Outcome.Ok) ep.pathTemplate()).value()) : "/";
        if (!path.startsWith("/")) path = "/" + path;
        // Headers, body and charset are fixed here and ignore Params, since this request is never
        // sent.
        HttpRequestSpec req = new HttpRequestSpec(method, path, List.of(),
                Optional.empty(), Optional.empty(), "UTF-8");
        // Placeholders draw from the same used-name set, so they never share a name with generated
        // tests.
        String name = uniqueName("testWeb" + capitalize(ep.handler().name()), used);
        String desc = method.name() + " " + path + " — 자리표시(" + why.reason().code() + ")";
        List<TodoNote> todos = List.of(new TodoNote(shortReason(why), why.reason()));
        return new WebTestCase(name, ep, req, covered, WebDisposition.PLACEHOLDER,
                new WebExpectation(StatusAssert.LT_400, UnreachablePolicy.FAIL), desc, todos);
    }

    /** 상태 단언 식 — 알려진 수준이 아니면 단언 문장을 만들지 않는다. */
    private Optional<Expr> statusAssertion(StatusAssert level) {
        Expr status = WebCode.name("status");
        Expr cond;
        switch (level) {
            case LT_400 -> cond = WebCode.lt(status, WebCode.intLit(400));
            // IS_2XX emits status >= 200 && status < 300; LT_400 lets 3xx pass, which the
            // urlconnection transport can return because it disables redirects.
            case IS_2XX -> cond = WebCode.and(WebCode.ge(status, WebCode.intLit(200)),
                    WebCode.lt(status, WebCode.intLit(300)));
            case NOT_5XX -> cond = WebCode.lt(status, WebCode.intLit(500));
            // Any other level yields no assertion, and generatedMethod then leaves the test with
            // only the send statements.
            default -> { return Optional.empty(); }
        }
        // The message is a literal prefix naming the level, joined at run time with the actual
        // code, e.g. "…(IS_2XX): 404".
        Expr message = WebCode.plus(WebCode.str("응답 상태 코드 단언 실패(" + level + "): "), status);
        return Optional.of(dialect.assertTrue(cond, message));
    }

    // ===== 도메인 매핑 =====

    /** 장부에서 핸들러 메서드가 소유한 사례 id 전부(장부 순서). */
    private static List<BranchCaseId> rowsOf(MethodRef handler, List<BranchCaseEntry> ledger) {
        List<BranchCaseId> out = new ArrayList<>();
        for (BranchCaseEntry e : ledger) {
            // Only entries owned by a Java method equal to the handler match; other owner kinds
            // are skipped, and ledger order is kept.
            if (e.owner() instanceof BranchOwner.JavaMethodOwner jmo && jmo.method().equals(handler)) {
                out.add(e.id());
            }
        }
        return out;
    }

    private static void mark(Map<BranchCaseId, WebDisposition> map, List<BranchCaseId> rows, WebDisposition d) {
        for (BranchCaseId id : rows) map.put(id, d);
    }

    private static List<MethodDecl> dedupByName(List<MethodDecl> methods) {
        Map<String, MethodDecl> byName = new LinkedHashMap<>();
        // putIfAbsent keeps the first method of each name, and the map keeps first-seen order.
        for (MethodDecl m : methods) byName.putIfAbsent(m.name(), m);
        return new ArrayList<>(byName.values());
    }

    private static String uniqueName(String base, Set<String> used) {
        String name = base;
        // Suffixes start at 2, so the sequence is base, base_2, base_3; the chosen name is
        // recorded before it is returned.
        int n = 2;
        while (used.contains(name)) name = base + "_" + (n++);
        used.add(name);
        return name;
    }

    private static String capitalize(String s) {
        // A null or empty handler name gives "Handler", so the test becomes testWebHandler.
        if (s == null || s.isEmpty()) return "Handler";
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String shortReason(Diagnostic d) {
        String code = d.reason().code();
        String msg = d.message() == null ? "" : d.message();
        String t = code + ": " + msg;
        // Text over 80 characters is cut to 77 plus "...", so the result is never longer than 80.
        return t.length() > 80 ? t.substring(0, 77) + "..." : t;
    }

    /** 생성 주석을 깨뜨릴 수 있는 구간(주석 닫기, 줄바꿈, 유니코드 이스케이프)만 바꾼다. */
    private static String sanitize(String text) {
        if (text == null) return "";
        return text.replace("*/", "* /")
                .replace("\r", " ").replace("\n", " ")
                .replace("\\u", "\\ u");   // Java는 소스 어디서든 유니코드 이스케이프를 해석한다
    }

    private static String stripTrailingSlash(String url) {
        String u = url == null ? "" : url.trim();
        while (u.length() > 1 && u.endsWith("/")) u = u.substring(0, u.length() - 1);
        return u;
    }

    private static String subject(WebEntryPoint ep) {
        return ep.handler().owner().sourceName() + "#" + ep.handler().name();
    }

    private static Diagnostic diag(Severity sev, ReasonCode code, String msg, String subject) {
        // The subject string fills both the location and the subject field; the location gets 0
        // for both numbers and Origin.SOURCE.
        return new Diagnostic(sev, code, msg,
                new SourceLocation(subject, 0, 0, Origin.SOURCE),
                subject, List.of());
    }

    private static Modifiers pub() {
        return new Modifiers(Visibility.PUBLIC, false, false, false, false, false, false, false);
    }
}
