/*
 * Builds, as statement trees rather than text, the Java code that sends one HTTP request through
 * java.net.HttpURLConnection and stores the response code in a local int named status. It also
 * supplies the base-URL helper that this code calls. The capability methods let a caller screen
 * requests first: PATCH-family methods are refused, https base URLs are accepted, and no classes
 * beyond the JDK are required. The emitted statements must run in the order built, because request
 * settings have to be applied before the output stream or response code is touched. The caller
 * appends its status assertion after them.
 */
package tgen.algo.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.common.QualifiedName;
import tgen.domain.framework.JdkLevel;
import tgen.domain.output.AssignStmt;
import tgen.domain.output.Expr;
import tgen.domain.output.ExprStmt;
import tgen.domain.output.LocalDeclStmt;
import tgen.domain.output.MethodDecl;
import tgen.domain.output.Stmt;
import tgen.domain.output.TryStmt;
import tgen.domain.web.HttpMethod;
import tgen.domain.web.HttpRequestSpec;
import tgen.domain.web.NameValue;
import tgen.domain.web.WebRuntimeSettings;

/**
 * {@code java.net.HttpURLConnection} 기반 전송 수단. 생성 코드에 JUnit 외의 의존성을 요구하지 않는다.
 *
 * <p><b>PATCH 미지원:</b> {@code HttpURLConnection} 에는 PATCH 가 없으므로 {@link #supportsMethod} 가
 * PATCH 계열을 거부한다.</p>
 *
 * <p><b>생성 코드 모양:</b></p>
 * <pre>
 *   URL url = new URL(tgenWebBaseUrl() + (쿼리포함경로));
 *   HttpURLConnection connection = (HttpURLConnection) url.openConnection();
 *   connection.setRequestMethod("GET");
 *   connection.setConnectTimeout(...);
 *   connection.setReadTimeout(...);
 *   connection.setInstanceFollowRedirects(false);
 *   ...요청 헤더·본문...
 *   int status;
 *   try {
 *       status = connection.getResponseCode();
 *   } finally {
 *       connection.disconnect();
 *   }
 * </pre>
 * 응답 본문은 읽지 않는다. 상태 단언은 호출부가 붙인다.
 */
public final class UrlConnectionTransport implements WebTransport {

    @Override
    public String id() {
        // This text appears in the synthesizer's diagnostic messages when an entry point is
        // refused.
        return "urlconnection";
    }

    @Override
    public JdkLevel minimumTargetJdk() {
        return new JdkLevel(5);
    }

    @Override
    public List<QualifiedName> requiredClasses() {
        // java.net 의 클래스만 쓰므로 추가로 필요한 클래스가 없다.
        return List.of();
    }

    @Override
    public boolean supportsMethod(HttpMethod method) {
        // Null is rejected up front, so patchFamily() is never called on a missing method; every
        // other method, e.g. GET or DELETE, is reported as sendable.
        if (method == null) throw new IllegalArgumentException("method 는 null 일 수 없다");
        // HttpURLConnection 에는 PATCH 가 없다 — PATCH 계열은 거부.
        return !method.patchFamily();
    }

    @Override
    public boolean allowsHttps() {
        // 이 전송 수단은 https 기준 URL 도 다룬다.
        return true;
    }

    @Override
    public List<Stmt> sendStatements(HttpRequestSpec request, WebRuntimeSettings settings, Optional<Expr> cookie) {
        if (request == null) throw new IllegalArgumentException("request 는 null 일 수 없다");
        if (settings == null) throw new IllegalArgumentException("settings 는 null 일 수 없다");
        List<Stmt> body = new ArrayList<>();

        // URL url = new URL(tgenWebBaseUrl() + "/경로?…");
        Expr urlExpr = WebCode.neu(WebCode.type("java.net.URL"),
                WebCode.plus(WebCode.selfCall("tgenWebBaseUrl"), WebCode.str(request.pathWithQuery())));
        body.add(new LocalDeclStmt(WebCode.type("java.net.URL"), "url", Optional.of(urlExpr), false));

        // HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        Expr openConn = WebCode.cast(WebCode.type("java.net.HttpURLConnection"),
                WebCode.call(WebCode.name("url"), "openConnection"));
        body.add(new LocalDeclStmt(WebCode.type("java.net.HttpURLConnection"), "connection",
                Optional.of(openConn), false));

        // This name is reused as the receiver of every following call; it resolves only because
        // the connection local is declared in the statement just before.
        Expr conn = WebCode.name("connection");
        // connection.setRequestMethod("GET");
        body.add(new ExprStmt(WebCode.call(conn, "setRequestMethod", WebCode.str(request.method().name()))));
        // 연결·읽기 타임아웃은 설정값을 그대로 쓴다.
        body.add(new ExprStmt(WebCode.call(conn, "setConnectTimeout", WebCode.intLit(settings.connectTimeoutMillis()))));
        // Both timeouts are copied verbatim; the synthesizer's Params rejects values below 1, so
        // the emitted code never sets zero, which HttpURLConnection treats as no timeout.
        body.add(new ExprStmt(WebCode.call(conn, "setReadTimeout", WebCode.intLit(settings.readTimeoutMillis()))));
        // connection.setInstanceFollowRedirects(false)
        body.add(new ExprStmt(WebCode.call(conn, "setInstanceFollowRedirects", WebCode.bool(false))));
        // connection.setRequestProperty("k", "v") — 각 헤더
        for (NameValue h : request.headers()) {
            // Headers are emitted in list order; because setRequestProperty replaces any earlier
            // value for the same name, the last duplicate wins.
            body.add(new ExprStmt(WebCode.call(conn, "setRequestProperty", WebCode.str(h.name()), WebCode.str(h.value()))));
        }
        if (cookie.isPresent()) {
            body.add(new ExprStmt(WebCode.call(conn, "setRequestProperty", WebCode.str("Cookie"), cookie.get())));
        }
        // 본문이 있으면 본문을 쓰고 Content-Type 을 덧붙인다.
        if (request.body().isPresent()) {
            // connection.setDoOutput(true);
            body.add(new ExprStmt(WebCode.call(conn, "setDoOutput", WebCode.bool(true))));
            if (request.contentType().isPresent()) {
                // Content-Type is set after the caller's headers, so it replaces a header of the
                // same name. It must also precede getOutputStream, after which HttpURLConnection
                // no longer accepts request properties.
                body.add(new ExprStmt(WebCode.call(conn, "setRequestProperty", WebCode.str("Content-Type"),
                        WebCode.str(request.contentType().get()))));
            }
            // connection.getOutputStream().write(<본문>.getBytes(request.charset()));
            Expr bytes = WebCode.call(WebCode.str(request.body().get()), "getBytes", WebCode.str(request.charset()));
            // The body text is a literal, encoded with the charset name when the test runs;
            // getOutputStream relies on the setDoOutput(true) emitted above and starts the
            // connection.
            body.add(new ExprStmt(WebCode.call(WebCode.call(conn, "getOutputStream"), "write", bytes)));
        }

        // int status;
        body.add(new LocalDeclStmt(WebCode.intType(), "status", Optional.empty(), false));
        // status = connection.getResponseCode(); 를 try 로 감싸고 finally 에서 disconnect() 한다.
        Stmt assign = new AssignStmt(WebCode.name("status"), WebCode.call(conn, "getResponseCode"));
        // connection.disconnect();
        Stmt disconnect = new ExprStmt(WebCode.call(conn, "disconnect"));
        // status is declared outside the try so the assertion appended after these statements can
        // read it. With no catch, an I/O failure from getResponseCode propagates out of the test,
        // while the finally still runs disconnect.
        body.add(new TryStmt(List.of(assign), List.of(), List.of(disconnect)));
        return body;
    }

    @Override
    public List<MethodDecl> helperMethods(WebRuntimeSettings settings) {
        if (settings == null) throw new IllegalArgumentException("settings 는 null 일 수 없다");
        // The single helper is built from the settings' base URL default; the emitted URL
        // expression calls tgenWebBaseUrl(), which this list is expected to provide.
        return List.of(WebCode.baseUrlMethod(settings.baseUrlDefault()));
    }
}
