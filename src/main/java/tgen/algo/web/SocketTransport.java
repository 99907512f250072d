/*
 * Generates Java syntax trees that send an HTTP/1.1 request over a plain java.net.Socket and read
 * back only the status code. sendStatements emits code that parses the base URL, picks the port,
 * and puts the request body in a local. It then assembles the request head as a string
 * concatenation and passes both to the tgenWebSend helper, storing the result in status.
 * helperMethods emits that helper and the base-URL method, and the emitted statements depend on
 * both by name. The head is written as ISO-8859-1, and the response is read only as far as the
 * status line.
 */
package tgen.algo.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.common.QualifiedName;
import tgen.domain.framework.JdkLevel;
import tgen.domain.output.BinOp;
import tgen.domain.output.BinaryExpr;
import tgen.domain.output.CommentKind;
import tgen.domain.output.CommentLine;
import tgen.domain.output.ConditionalExpr;
import tgen.domain.output.Expr;
import tgen.domain.output.ExprStmt;
import tgen.domain.output.FieldAccessExpr;
import tgen.domain.output.IfStmt;
import tgen.domain.output.LocalDeclStmt;
import tgen.domain.output.MethodDecl;
import tgen.domain.output.MethodRole;
import tgen.domain.output.NullLiteral;
import tgen.domain.output.ReturnStmt;
import tgen.domain.output.Stmt;
import tgen.domain.output.ThrowStmt;
import tgen.domain.output.TryStmt;
import tgen.domain.output.UnOp;
import tgen.domain.output.UnaryExpr;
import tgen.domain.web.HttpMethod;
import tgen.domain.web.HttpRequestSpec;
import tgen.domain.web.NameValue;
import tgen.domain.web.WebRuntimeSettings;

public final class SocketTransport implements WebTransport {

    /**
     * Charset for the head and the status line. It maps each char to one byte, so ASCII header
     * text goes over the wire unchanged.
     */
    private static final String HEAD_CHARSET = "ISO-8859-1";

    @Override
    public String id() {
        return "socket";
    }

    @Override
    public JdkLevel minimumTargetJdk() {
        // The emitted code uses only Socket, URL and stream classes, so a low JDK level is enough.
        return new JdkLevel(5);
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
        return true;
    }

    @Override
    public boolean allowsHttps() {
        // The helper opens a raw socket with no TLS, so https base URLs are refused.
        return false;
    }

    @Override
    public List<Stmt> sendStatements(HttpRequestSpec request, WebRuntimeSettings settings, Optional<Expr> cookie) {
        if (request == null || settings == null) {
            throw new IllegalArgumentException("request·settings 는 null 일 수 없다");
        }
        List<Stmt> body = new ArrayList<>();
        body.add(new LocalDeclStmt(WebCode.type("java.net.URL"), "base",
                Optional.of(WebCode.neu(WebCode.type("java.net.URL"), WebCode.selfCall("tgenWebBaseUrl"))),
                false));
        Expr getPort = WebCode.call(WebCode.name("base"), "getPort");
        Expr portExpr = new ConditionalExpr(
                new BinaryExpr(BinOp.EQ, getPort, WebCode.intLit(-1)),
                WebCode.intLit(80),
                WebCode.call(WebCode.name("base"), "getPort"));
        body.add(new LocalDeclStmt(WebCode.intType(), "port", Optional.of(portExpr), false));
        // An absent body becomes an empty string, so the helper always has a string to write;
        // writing it sends zero bytes.
        String bodyText = request.body().orElse("");
        body.add(new LocalDeclStmt(WebCode.type("java.lang.String"), "requestBody",
                Optional.of(WebCode.str(bodyText)), false));
        Expr head = buildHead(request, cookie);
        Expr send = WebCode.selfCall("tgenWebSend",
                WebCode.call(WebCode.name("base"), "getHost"), WebCode.name("port"),
                head, WebCode.name("requestBody"));
        body.add(new LocalDeclStmt(WebCode.intType(), "status", Optional.of(send), false));
        return body;
    }

    private Expr buildHead(HttpRequestSpec request, Optional<Expr> cookie) {
        List<Expr> parts = new ArrayList<>();
        parts.add(WebCode.str(request.method().name() + " "));
        parts.add(WebCode.call(WebCode.name("base"), "getPath"));
        parts.add(WebCode.str(request.pathWithQuery() + " HTTP/1.1\r\n"));
        // Host always carries the resolved port, even the default one, for example "Host: h:80".
        parts.add(WebCode.str("Host: "));
        parts.add(WebCode.call(WebCode.name("base"), "getHost"));
        parts.add(WebCode.str(":"));
        parts.add(WebCode.name("port"));
        // Connection: close tells the server to close the connection after the response, and the
        // helper reads no more than the status line anyway.
        parts.add(WebCode.str("\r\nConnection: close\r\n"));
        for (NameValue h : request.headers()) {
            parts.add(WebCode.str(h.name() + ": " + h.value() + "\r\n"));
        }
        if (cookie.isPresent()) {
            parts.add(WebCode.str("Cookie: "));
            parts.add(cookie.get());
            parts.add(WebCode.str("\r\n"));
        }
        // Content-Type and Content-Length are sent only with a body, so a bodyless request goes
        // straight to the blank line.
        if (request.body().isPresent()) {
            if (request.contentType().isPresent()) {
                parts.add(WebCode.str("Content-Type: " + request.contentType().get() + "\r\n"));
            }
            parts.add(WebCode.str("Content-Length: "));
            // The length is computed when the test runs as the body's byte count in the spec's
            // charset, not its char count. For example, two 3-byte UTF-8 characters give 6.
            Expr len = new FieldAccessExpr(
                    WebCode.call(WebCode.name("requestBody"), "getBytes", WebCode.str(request.charset())),
                    "length");
            parts.add(len);
            parts.add(WebCode.str("\r\n"));
        }
        // This blank line ends the header block.
        parts.add(WebCode.str("\r\n"));
        return WebCode.concat(parts.toArray(new Expr[0]));
    }

    @Override
    public List<MethodDecl> helperMethods(WebRuntimeSettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("settings 는 null 일 수 없다");
        }
        return List.of(sendHelper(settings), WebCode.baseUrlMethod(settings.baseUrlDefault()));
    }

    private MethodDecl sendHelper(WebRuntimeSettings settings) {
        List<Stmt> inner = new ArrayList<>();
        // connect is bounded by the connect timeout, and setSoTimeout then bounds each blocking
        // read by the read timeout.
        inner.add(new ExprStmt(WebCode.call(WebCode.name("socket"), "connect",
                WebCode.neu(WebCode.type("java.net.InetSocketAddress"),
                        WebCode.name("host"), WebCode.name("port")),
                WebCode.intLit(settings.connectTimeoutMillis()))));
        inner.add(new ExprStmt(WebCode.call(WebCode.name("socket"), "setSoTimeout",
                WebCode.intLit(settings.readTimeoutMillis()))));
        inner.add(new LocalDeclStmt(WebCode.type("java.io.OutputStream"), "out",
                Optional.of(WebCode.call(WebCode.name("socket"), "getOutputStream")), false));
        // Head and body are written separately: the head in ISO-8859-1 and the body in the request
        // charset from the settings.
        inner.add(new ExprStmt(WebCode.call(WebCode.name("out"), "write",
                WebCode.call(WebCode.name("head"), "getBytes", WebCode.str(HEAD_CHARSET)))));
        inner.add(new ExprStmt(WebCode.call(WebCode.name("out"), "write",
                WebCode.call(WebCode.name("body"), "getBytes", WebCode.str(settings.requestCharset())))));
        inner.add(new ExprStmt(WebCode.call(WebCode.name("out"), "flush")));

        Expr isr = WebCode.neu(WebCode.type("java.io.InputStreamReader"),
                WebCode.call(WebCode.name("socket"), "getInputStream"),
                WebCode.str(HEAD_CHARSET));
        inner.add(new LocalDeclStmt(WebCode.type("java.io.BufferedReader"), "reader",
                Optional.of(WebCode.neu(WebCode.type("java.io.BufferedReader"), isr)), false));
        // Only the first response line is read; the headers and body are left unread when the
        // socket is closed in finally.
        inner.add(new LocalDeclStmt(WebCode.type("java.lang.String"), "statusLine",
                Optional.of(WebCode.call(WebCode.name("reader"), "readLine")), false));

        Expr isNull = new BinaryExpr(BinOp.EQ, WebCode.name("statusLine"), new NullLiteral());
        Expr notHttp = new UnaryExpr(UnOp.NOT,
                WebCode.call(WebCode.name("statusLine"), "startsWith", WebCode.str("HTTP/")), true);
        // In a status line such as "HTTP/1.1 200 OK", the three-digit code sits at indices 9 to
        // 11. Null (end of stream) is tested first, then non-HTTP replies, then lines shorter than
        // 12 chars, so the substring below stays in range.
        Expr tooShort = new BinaryExpr(BinOp.LT,
                WebCode.call(WebCode.name("statusLine"), "length"), WebCode.intLit(12));
        Expr badLine = new BinaryExpr(BinOp.OR, new BinaryExpr(BinOp.OR, isNull, notHttp), tooShort);
        Stmt throwBad = new ThrowStmt(WebCode.neu(WebCode.type("java.io.IOException"),
                WebCode.plus(WebCode.str("HTTP 응답 상태줄이 아닙니다: "), WebCode.name("statusLine"))));
        inner.add(new IfStmt(badLine, List.of(throwBad), List.of()));

        // For example, substring(9, 12) of "HTTP/1.1 404 Not Found" is "404", which parses to 404.
        Expr code = WebCode.call(WebCode.q("java.lang.Integer"), "parseInt",
                WebCode.call(WebCode.name("statusLine"), "substring", WebCode.intLit(9), WebCode.intLit(12)));
        inner.add(new ReturnStmt(Optional.of(code)));

        List<Stmt> mbody = new ArrayList<>();
        // The socket is created unconnected before the try, so the finally block can close it even
        // when connect fails.
        mbody.add(new LocalDeclStmt(WebCode.type("java.net.Socket"), "socket",
                Optional.of(WebCode.neu(WebCode.type("java.net.Socket"))), false));
        mbody.add(new TryStmt(inner, List.of(),
                List.of(new ExprStmt(WebCode.call(WebCode.name("socket"), "close")))));

        CommentLine doc = new CommentLine(CommentKind.WHAT,
                "유틸이 생성한 보조 메소드: 소켓으로 HTTP 요청을 보내고 응답 상태줄의 상태 코드를 돌려준다",
                Optional.empty());
        // Parameters are host, port, head and body in that order, matching the call built in
        // sendStatements. IOException covers connect, write and read failures as well as the
        // rejected status line.
        return new MethodDecl(List.of(doc), List.of(), WebCode.privateStatic(),
                "tgenWebSend",
                List.of(WebCode.param(0, "host", WebCode.type("java.lang.String")),
                        WebCode.param(1, "port", WebCode.intType()),
                        WebCode.param(2, "head", WebCode.type("java.lang.String")),
                        WebCode.param(3, "body", WebCode.type("java.lang.String"))),
                Optional.of(WebCode.intType()),
                List.of(WebCode.type("java.io.IOException")),
                mbody, MethodRole.HELPER);
    }
}
