/*
 * Generates Java syntax trees that send an HTTP request with java.net.http from a generated test.
 * sendStatements emits code that builds an HttpRequest from one request spec and stores the status
 * returned by tgenWebSendJdk in a local named status. helperMethods emits that send helper plus
 * the tgenWebBaseUrl method, and the emitted statements call both by name, so both must go into
 * the same test class. How the helper reacts to an unreachable server depends on the policy in the
 * runtime settings.
 */
package tgen.algo.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.common.QualifiedName;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.framework.JdkLevel;
import tgen.domain.output.CatchClause;
import tgen.domain.output.CommentKind;
import tgen.domain.output.CommentLine;
import tgen.domain.output.Expr;
import tgen.domain.output.ExprStmt;
import tgen.domain.output.LocalDeclStmt;
import tgen.domain.output.MethodDecl;
import tgen.domain.output.MethodRole;
import tgen.domain.output.ReturnStmt;
import tgen.domain.output.Stmt;
import tgen.domain.output.ThrowStmt;
import tgen.domain.output.TryStmt;
import tgen.domain.web.HttpMethod;
import tgen.domain.web.HttpRequestSpec;
import tgen.domain.web.NameValue;
import tgen.domain.web.UnreachablePolicy;
import tgen.domain.web.WebRuntimeSettings;

public final class JdkHttpClientTransport implements WebTransport {

    @Override
    public String id() {
        return "jdk-httpclient";
    }

    @Override
    public JdkLevel minimumTargetJdk() {
        // java.net.http first ships with JDK 11, so targets below that level cannot compile the
        // emitted code.
        return new JdkLevel(11);
    }

    @Override
    public List<QualifiedName> requiredClasses() {
        return List.of();
    }

    @Override
    public boolean supportsMethod(HttpMethod method) {
        if (method == null) {
            throw new IllegalArgumentException("method 는 null 일 수 없다");
        }
        // Any method is passed by name to the builder's method call, so no HTTP method is refused;
        // null is still rejected.
        return true;
    }

    @Override
    public boolean allowsHttps() {
        return true;
    }

    @Override
    public List<Stmt> sendStatements(HttpRequestSpec request, WebRuntimeSettings settings, Optional<Expr> cookie) {
        if (request == null || settings == null) {
            throw new IllegalArgumentException("request·settings 는 null 일 수 없다");
        }
        List<Stmt> body = new ArrayList<>();

        Expr builder = WebCode.call(WebCode.q("java.net.http.HttpRequest"), "newBuilder");
        Expr uri = WebCode.call(WebCode.q("java.net.URI"), "create",
                WebCode.plus(WebCode.selfCall("tgenWebBaseUrl"), WebCode.str(request.pathWithQuery())));
        builder = WebCode.call(builder, "uri", uri);
        // The read timeout becomes the per-request timeout. The connect timeout is applied
        // separately, on the client in the helper.
        Expr duration = WebCode.call(WebCode.q("java.time.Duration"), "ofMillis",
                WebCode.intLit(settings.readTimeoutMillis()));
        builder = WebCode.call(builder, "timeout", duration);
        // Headers are added in spec order, and a repeated name produces a repeated header call.
        for (NameValue h : request.headers()) {
            builder = WebCode.call(builder, "header", WebCode.str(h.name()), WebCode.str(h.value()));
        }
        if (cookie.isPresent()) {
            builder = WebCode.call(builder, "header", WebCode.str("Cookie"), cookie.get());
        }
        Expr publisher;
        // A present body is encoded with the charset named in the spec. An absent body uses
        // noBody, so the method call always receives a publisher.
        if (request.body().isPresent()) {
            publisher = WebCode.call(WebCode.q("java.net.http.HttpRequest.BodyPublishers"), "ofString",
                    WebCode.str(request.body().get()),
                    WebCode.call(WebCode.q("java.nio.charset.Charset"), "forName", WebCode.str(request.charset())));
        } else {
            publisher = WebCode.call(WebCode.q("java.net.http.HttpRequest.BodyPublishers"), "noBody");
        }
        // The method name goes through the generic method(String, publisher) call as a string,
        // which is why every HttpMethod is supported.
        builder = WebCode.call(builder, "method", WebCode.str(request.method().name()), publisher);
        builder = WebCode.call(builder, "build");

        // The local name request is fixed because the emitted helper call on the next statement
        // refers to it by that name.
        body.add(new LocalDeclStmt(WebCode.type("java.net.http.HttpRequest"), "request",
                Optional.of(builder), false));
        body.add(new LocalDeclStmt(WebCode.intType(), "status",
                Optional.of(WebCode.selfCall("tgenWebSendJdk", WebCode.name("request"))), false));
        return body;
    }

    @Override
    public List<MethodDecl> helperMethods(WebRuntimeSettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("settings 는 null 일 수 없다");
        }
        return List.of(sendHelper(settings), WebCode.baseUrlMethod(settings.baseUrlDefault()));
    }

    private MethodDecl sendHelper(WebRuntimeSettings settings) {
        List<Stmt> mbody = new ArrayList<>();

        // A fresh client is built on every call, using the connect timeout from the settings.
        Expr clientBuilder = WebCode.call(WebCode.q("java.net.http.HttpClient"), "newBuilder");
        clientBuilder = WebCode.call(clientBuilder, "connectTimeout",
                WebCode.call(WebCode.q("java.time.Duration"), "ofMillis", WebCode.intLit(settings.connectTimeoutMillis())));
        // Redirects are never followed, so a 3xx response is reported as its own status code.
        clientBuilder = WebCode.call(clientBuilder, "followRedirects",
                WebCode.q("java.net.http.HttpClient.Redirect.NEVER"));
        clientBuilder = WebCode.call(clientBuilder, "build");
        mbody.add(new LocalDeclStmt(WebCode.type("java.net.http.HttpClient"), "client",
                Optional.of(clientBuilder), false));

        // The response body is discarded; only the status code is used.
        Expr send = WebCode.call(WebCode.name("client"), "send", WebCode.name("request"),
                WebCode.call(WebCode.q("java.net.http.HttpResponse.BodyHandlers"), "discarding"));
        LocalDeclStmt respDecl = new LocalDeclStmt(
                WebCode.typeAs("java.net.http.HttpResponse", "java.net.http.HttpResponse<java.lang.Void>"),
                "response", Optional.of(send), false);
        ReturnStmt ret = new ReturnStmt(Optional.of(WebCode.call(WebCode.name("response"), "statusCode")));

        // Under ASSUME, connection failures become skipped tests instead of errors. Under any
        // other policy these exceptions propagate through the declared throws Exception.
        if (settings.onUnreachable() == UnreachablePolicy.ASSUME) {
            List<Stmt> tryBody = List.of(respDecl, ret);
            CatchClause c1 = assumeCatch(settings.junit(), "java.net.ConnectException", "서버에 접속하지 못해 건너뜀");
            CatchClause c2 = assumeCatch(settings.junit(), "java.net.http.HttpConnectTimeoutException",
                    "서버 접속 시간 초과로 건너뜀");
            mbody.add(new TryStmt(tryBody, List.of(c1, c2), List.of()));
        } else {
            mbody.add(respDecl);
            mbody.add(ret);
        }

        CommentLine doc = new CommentLine(CommentKind.WHAT,
                "유틸이 생성한 보조 메소드: jdk-httpclient 로 요청을 보내고 상태 코드를 돌려준다",
                Optional.empty());
        // Emitted as a private static helper that returns int and declares Exception, which covers
        // the checked IOException and InterruptedException thrown by send.
        return new MethodDecl(List.of(doc), List.of(), WebCode.privateStatic(),
                "tgenWebSendJdk",
                List.of(WebCode.param(0, "request", WebCode.type("java.net.http.HttpRequest"))),
                Optional.of(WebCode.intType()),
                List.of(WebCode.type("java.lang.Exception")),
                mbody, MethodRole.HELPER);
    }

    private CatchClause assumeCatch(JUnitVersion junit, String exceptionType, String message) {
        // The skip message names the base URL that could not be reached.
        Expr msg = WebCode.plus(WebCode.str(message + ": "), WebCode.selfCall("tgenWebBaseUrl"));
        Expr assume;
        // JUnit 5's assumeTrue takes the condition first and the message second, while JUnit 4's
        // Assume takes the message first, so the argument order differs between the two branches.
        if (junit == JUnitVersion.JUNIT5) {
            assume = WebCode.call(WebCode.q("org.junit.jupiter.api.Assumptions"), "assumeTrue",
                    WebCode.bool(false), msg);
        } else {
            assume = WebCode.call(WebCode.q("org.junit.Assume"), "assumeTrue", msg, WebCode.bool(false));
        }
        // assumeTrue(false, ...) always throws, but the compiler cannot see that. Rethrowing e
        // makes the catch block end abruptly, so the int method has no path that finishes without
        // a return.
        List<Stmt> catchBody = List.of(new ExprStmt(assume), new ThrowStmt(WebCode.name("e")));
        return new CatchClause(WebCode.type(exceptionType), "e", catchBody);
    }
}
