/*
 * Builds, as an output syntax tree, a private static helper method tgenWebLogin that obtains a
 * session cookie. The generated method POSTs to tgenWebBaseUrl() plus the login path and throws
 * IOException on status 400 or above. It then scans the Set-Cookie headers and returns the first
 * name=value pair whose name matches a candidate, throwing if none matches. The emitted code calls
 * a tgenWebBaseUrl method that the surrounding generated class must provide.
 */
package tgen.algo.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.output.AssignStmt;
import tgen.domain.output.CommentKind;
import tgen.domain.output.CommentLine;
import tgen.domain.output.Expr;
import tgen.domain.output.ExprStmt;
import tgen.domain.output.ForStmt;
import tgen.domain.output.IfStmt;
import tgen.domain.output.LocalDeclStmt;
import tgen.domain.output.MethodDecl;
import tgen.domain.output.MethodRole;
import tgen.domain.output.ReturnStmt;
import tgen.domain.output.Stmt;
import tgen.domain.output.ThrowStmt;
import tgen.domain.output.TryStmt;
import tgen.domain.web.WebRuntimeSettings;

/**
 * 로그인 선행 요청으로 세션 쿠키를 얻는 인증 보조 메소드({@link MethodRole#HELPER})를 만든다.
 */
public final class WebSessionSupport {

    /**
     * The generated loop returns the first Set-Cookie pair that matches any candidate, so header
     * order, not list order, decides which cookie wins.
     */
    public static final List<String> DEFAULT_SESSION_COOKIES = List.of("JSESSIONID", "SESSION");

    /**
     * 로그인 경로에 POST 요청을 보내 세션 쿠키를 돌려주는 {@code tgenWebLogin} 메소드를 만든다.
     *
     * @param loginPath     로그인 경로
     * @param cookieNames   세션 쿠키 후보(빈 리스트면 기본값 적용은 호출자 아닌 여기서)
     * @param settings      타임아웃
     */
    public MethodDecl loginMethod(String loginPath, List<String> cookieNames, WebRuntimeSettings settings) {
        if (loginPath == null || loginPath.isEmpty()) {
            throw new IllegalArgumentException("loginPath 는 null·빈 문자열일 수 없다");
        }
        if (cookieNames == null) throw new IllegalArgumentException("cookieNames 는 null 일 수 없다(없으면 기본값 적용은 호출자 아닌 여기서)");
        if (settings == null) throw new IllegalArgumentException("settings 는 null 일 수 없다");
        // An empty list falls back to the defaults, which also keeps the OR condition built below
        // non-null; otherwise the caller's list is copied.
        List<String> names = cookieNames.isEmpty() ? DEFAULT_SESSION_COOKIES : List.copyOf(cookieNames);
        List<Stmt> body = new ArrayList<>();
        Expr urlExpr = WebCode.neu(WebCode.type("java.net.URL"),
                WebCode.plus(WebCode.selfCall("tgenWebBaseUrl"), WebCode.str(loginPath)));
        body.add(new LocalDeclStmt(WebCode.type("java.net.URL"), "url", Optional.of(urlExpr), false));
        Expr openConn = WebCode.cast(WebCode.type("java.net.HttpURLConnection"),
                WebCode.call(WebCode.name("url"), "openConnection"));
        body.add(new LocalDeclStmt(WebCode.type("java.net.HttpURLConnection"),
                "connection", Optional.of(openConn), false));
        Expr conn = WebCode.name("connection");
        List<Stmt> tryBody = new ArrayList<>();
        tryBody.add(new ExprStmt(WebCode.call(conn, "setRequestMethod", WebCode.str("POST"))));
        tryBody.add(new ExprStmt(WebCode.call(conn, "setConnectTimeout", WebCode.intLit(settings.connectTimeoutMillis()))));
        tryBody.add(new ExprStmt(WebCode.call(conn, "setReadTimeout", WebCode.intLit(settings.readTimeoutMillis()))));
        // Redirects are not followed, so the Set-Cookie headers of the login response itself are
        // read. A 3xx reply passes, since only 400 and above throw.
        tryBody.add(new ExprStmt(WebCode.call(conn, "setInstanceFollowRedirects", WebCode.bool(false))));
        tryBody.add(new LocalDeclStmt(WebCode.intType(), "status",
                Optional.of(WebCode.call(conn, "getResponseCode")), false));
        tryBody.add(new IfStmt(WebCode.ge(WebCode.name("status"), WebCode.intLit(400)),
                List.of(ioThrow(WebCode.plus(WebCode.str("로그인 선행 요청 실패(세션을 얻지 못함): 상태 코드 "), WebCode.name("status")))),
                List.of()));
        // Header names are case-insensitive (the JDK's own server sends "Set-cookie"), so the
        // Set-Cookie values are gathered by header index, not looked up in getHeaderFields().
        Expr setCookies = WebCode.neu(WebCode.typeAs("java.util.ArrayList", "java.util.ArrayList<java.lang.String>"));
        tryBody.add(new LocalDeclStmt(WebCode.typeAs("java.util.List", "java.util.List<java.lang.String>"),
                "setCookies", Optional.of(setCookies), false));
        Expr k = WebCode.name("k");
        Expr keyAt = WebCode.call(conn, "getHeaderFieldKey", k);
        Stmt collect = new IfStmt(WebCode.call(WebCode.str("Set-Cookie"), "equalsIgnoreCase", keyAt),
                List.of(new ExprStmt(WebCode.call(WebCode.name("setCookies"), "add",
                        WebCode.call(conn, "getHeaderField", k)))), List.of());
        // Index 0 is the status line, whose key is null; the first null key after it ends the list.
        tryBody.add(new ForStmt(new LocalDeclStmt(WebCode.intType(), "k", Optional.of(WebCode.intLit(1)), false),
                WebCode.ne(keyAt, WebCode.nul()), new AssignStmt(k, WebCode.plus(k, WebCode.intLit(1))),
                List.of(collect)));
        List<Stmt> forBody = new ArrayList<>();
        Expr sc = WebCode.name("setCookies");
        Expr idx = WebCode.name("i");
        forBody.add(new LocalDeclStmt(WebCode.type("java.lang.String"), "header",
                Optional.of(WebCode.call(sc, "get", idx)), false));
        Expr header = WebCode.name("header");
        forBody.add(new LocalDeclStmt(WebCode.intType(), "sep",
                Optional.of(WebCode.call(header, "indexOf", WebCode.str(";"))), false));
        Expr sep = WebCode.name("sep");
        // Keeps only the name=value part before the first semicolon, e.g. "JSESSIONID=abc; Path=/;
        // HttpOnly" yields "JSESSIONID=abc".
        Expr pairExpr = WebCode.cond(WebCode.ge(sep, WebCode.intLit(0)),
                WebCode.call(header, "substring", WebCode.intLit(0), sep),
                header);
        forBody.add(new LocalDeclStmt(WebCode.type("java.lang.String"), "pair", Optional.of(pairExpr), false));
        Expr pair = WebCode.name("pair");
        Expr startsCond = null;
        for (String n : names) {
            // Each candidate is tested with a trailing equals sign, so JSESSIONID does not match a
            // cookie named JSESSIONIDX.
            Expr test = WebCode.call(pair, "startsWith", WebCode.str(n + "="));
            startsCond = (startsCond == null) ? test : WebCode.or(startsCond, test);
        }
        forBody.add(new IfStmt(startsCond, List.of(new ReturnStmt(Optional.of(pair))), List.of()));
        Stmt forInit = new LocalDeclStmt(WebCode.intType(), "i", Optional.of(WebCode.intLit(0)), false);
        Expr forCond = WebCode.lt(idx, WebCode.call(sc, "size"));
        Stmt forUpdate = new AssignStmt(idx, WebCode.plus(idx, WebCode.intLit(1)));
        Stmt forStmt = new ForStmt(forInit, forCond, forUpdate, forBody);
        // With no Set-Cookie header the list is empty, so control falls through to the final throw.
        tryBody.add(forStmt);
        tryBody.add(ioThrow(WebCode.str("로그인 응답에서 세션 쿠키를 찾지 못함(" + String.join("/", names) + ")")));
        Stmt disconnect = new ExprStmt(WebCode.call(conn, "disconnect"));
        // disconnect sits in finally so the connection is released on both the return and the
        // throw paths. With no catch, IOExceptions reach the caller through the declared throws
        // list.
        body.add(new TryStmt(tryBody, List.of(), List.of(disconnect)));
        CommentLine doc = new CommentLine(CommentKind.WHAT,
                "유틸이 생성한 보조 메소드: 로그인 선행 요청으로 세션 쿠키를 얻는다(없으면 예외).",
                Optional.empty());
        // Takes no parameters, returns String and declares IOException, matching the throws
        // emitted in the body.
        return new MethodDecl(List.of(doc), List.of(), WebCode.privateStatic(), "tgenWebLogin",
                List.of(), Optional.of(WebCode.type("java.lang.String")),
                List.of(WebCode.type("java.io.IOException")), body, MethodRole.HELPER);
    }

    private Stmt ioThrow(Expr message) {
        return new ThrowStmt(WebCode.neu(WebCode.type("java.io.IOException"), message));
    }
}
