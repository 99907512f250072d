/*
 * Runs through RealMain on a project with a servlet mapped only in web.xml and a Spring-style
 * controller: the servlet gets a live web test at its web.xml URL (and a missing web.xml is
 * reported), and with a login path every transport's test logs in and sends the session cookie,
 * which a local HTTP server on 127.0.0.1 checks when the compiled tests run.
 */
package tgen.algo.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import tgen.TestProjects;
import tgen.app.RunContext;
import tgen.app.RunMode;
import tgen.app.RunRequest;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.app.stage.ReadResourcesStage;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCodes;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.web.ServletMapping;
import tgen.infra.fs.FileSystemResourceLocator;
import tgen.infra.xml.DefaultSqlMapReaderRegistry;
import tgen.infra.xml.WebXmlDescriptorReader;

/**
 * Each test builds a throwaway project in the JUnit temp directory with writeProject, then either
 * runs the whole tool through TestProjects.run or drives a single stage by hand.
 */
class WebDescriptorSessionRunTest {

    /** Writes the project: stand-in servlet and Spring types compiled onto build.classpath. */
    private static void writeProject(Path dir, String baseUrl, String extraConfig) throws Exception {
        // The servlet and Spring API types are written as source under stubs and compiled first,
        // because the project classes under src only compile against them through
        // build.classpath=stubs-classes.
        TestProjects.write(dir, "stubs/javax/servlet/http/HttpServlet.java", """
                package javax.servlet.http;
                public abstract class HttpServlet {
                    protected void doGet(HttpServletRequest req, HttpServletResponse resp) { }
                }""");
        TestProjects.write(dir, "stubs/javax/servlet/http/HttpServletRequest.java",
                "package javax.servlet.http; public interface HttpServletRequest { }");
        TestProjects.write(dir, "stubs/javax/servlet/http/HttpServletResponse.java",
                "package javax.servlet.http; public interface HttpServletResponse { void setStatus(int sc); }");
        TestProjects.write(dir, "stubs/org/springframework/stereotype/Controller.java",
                "package org.springframework.stereotype; public @interface Controller { }");
        TestProjects.write(dir, "stubs/org/springframework/web/bind/annotation/RequestMapping.java",
                "package org.springframework.web.bind.annotation; public @interface RequestMapping { String[] value() default {}; }");
        // The classpath is empty since these API sources refer only to each other; the compile has
        // to finish before the properties are written, because the properties name stubs-classes.
        compile(dir.resolve("stubs-classes"), "", dir.resolve("stubs"));
        // HelloServlet carries no annotation, so its only URL is the one in web.xml; generating a
        // web test for it proves that the descriptor was read.
        TestProjects.write(dir, "src/web/HelloServlet.java", """
                package web;
                import javax.servlet.http.HttpServlet;
                import javax.servlet.http.HttpServletRequest;
                import javax.servlet.http.HttpServletResponse;
                public class HelloServlet extends HttpServlet {
                    protected void doGet(HttpServletRequest req, HttpServletResponse resp) { resp.setStatus(200); }
                }""");
        // The class-level value "/users" and the method-level value "/list" are joined, which is
        // why the tests expect the path "/users/list".
        TestProjects.write(dir, "src/web/UserController.java", """
                package web;
                import org.springframework.stereotype.Controller;
                import org.springframework.web.bind.annotation.RequestMapping;
                @Controller
                @RequestMapping("/users")
                public class UserController {
                    @RequestMapping("/list")
                    public String list() { return "users"; }
                }""");
        // The servlet element ties the name hello to web.HelloServlet and the servlet-mapping ties
        // the same name to /hello; only by joining on that name does the class get its URL.
        TestProjects.write(dir, "webapp/WEB-INF/web.xml", """
                <?xml version="1.0" encoding="UTF-8"?>
                <web-app xmlns="http://java.sun.com/xml/ns/javaee" version="2.5">
                  <servlet><servlet-name>hello</servlet-name><servlet-class>web.HelloServlet</servlet-class></servlet>
                  <servlet-mapping><servlet-name>hello</servlet-name><url-pattern>/hello</url-pattern></servlet-mapping>
                </web-app>""");
        // Backslashes in the absolute path become forward slashes, so a Windows path carries no
        // backslash escapes in the properties text; extraConfig comes last and must end its own
        // lines with a newline.
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\nbuild.classpath=stubs-classes\njunit.version=5\n"
                + "web.test.mode=add\nweb.baseUrl=" + baseUrl + "\nweb.descriptor.locations=webapp/WEB-INF/web.xml\n"
                + extraConfig);
    }

    /** Compiles every .java under the {@code roots} into {@code classes}; {@code classpath} may be empty. */
    private static void compile(Path classes, String classpath, Path... roots) {
        // javac returns its output as text, so an empty string means the compile produced no
        // diagnostics, and on failure the assertion shows that output.
        assertEquals("", TestProjects.javac(classes, classpath, TestProjects.javaFiles(roots)));
    }

    @Test
    void servletMappedOnlyInWebXmlGetsALiveWebTest(@TempDir Path dir) throws Exception {
        // The tests that only read the generated source never contact this base URL, so it does
        // not have to answer.
        writeProject(dir, "http://127.0.0.1:9", "");

        // The run must exit with 0, and run.all() is the failure message, so a failing run shows
        // everything the tool printed.
        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");

        assertEquals(0, run.code(), run.all());
        String test = TestProjects.read(dir, "out/web/HelloServletTest.java");
        // This matches the exact generated text: the Korean comment line, the @Test annotation on
        // the next line indented by four spaces, and the method name built from doGet.
        assertTrue(test.contains("// 웹: GET /hello — 기본값 케이스\n    @Test\n    public void testWebDoGet()"), test);
        assertTrue(test.contains("tgenWebBaseUrl() + \"/hello\""), test);
        // The controller's URL comes from its @RequestMapping values, read from the source.
        String controller = TestProjects.read(dir, "out/web/UserControllerTest.java");
        assertTrue(controller.contains("tgenWebBaseUrl() + \"/users/list\""), controller);

        // The -D flag overrides web.descriptor.locations with a file that does not exist; the run
        // still exits 0 and the miss is only a WARN line in the report.
        run = TestProjects.run(dir, "-c", "tgen.properties", "-Dweb.descriptor.locations=webapp/WEB-INF/none.xml");

        assertEquals(0, run.code(), run.all());
        assertTrue(TestProjects.read(dir, "tgen-report/tgen-report.txt")
                .contains("WARN WEB-DESCRIPTOR-NOT-FOUND  web.xml 을 찾지 못함: webapp/WEB-INF/none.xml"), run.all());
    }

    @Test
    void aRootClassMappingAddsNoSecondSlash(@TempDir Path dir) throws Exception {
        writeProject(dir, "http://127.0.0.1:9", "");
        // The class-level "/" joined with "/home" must give "/home", not "//home".
        TestProjects.write(dir, "src/web/HomeController.java", """
                package web;
                import org.springframework.stereotype.Controller;
                import org.springframework.web.bind.annotation.RequestMapping;
                @Controller
                @RequestMapping("/")
                public class HomeController {
                    @RequestMapping("/home")
                    public String home() { return "home"; }
                }""");

        assertEquals(0, TestProjects.run(dir, "-c", "tgen.properties").code());
        String test = TestProjects.read(dir, "out/web/HomeControllerTest.java");
        assertTrue(test.contains("tgenWebBaseUrl() + \"/home\""), test);
    }

    @Test
    void readingStageKeepsMappingsWithoutSqlMapsAndReportsAnUnreadableWebXml(@TempDir Path dir) throws Exception {
        writeProject(dir, "http://127.0.0.1:9", "");
        // The content is cut off mid-element, so the XML cannot be parsed.
        TestProjects.write(dir, "webapp/bad/web.xml", "<web-app><servlet>");
        // Both files are listed, comma-separated, so one good and one bad descriptor go through
        // the same stage.
        GeneratorConfig config = TestProjects.config(dir, "tgen.properties",
                "web.descriptor.locations=webapp/WEB-INF/web.xml,webapp/bad/web.xml");
        // The stage runs without the pipeline, so the config is put into the CONFIG slot by hand
        // and attributed to S1.
        RunContext ctx = new RunContext(new RunRequest(config, RunMode.GENERATE, false, dir));
        ctx.put(Slots.CONFIG, config, StageId.S1);

        StageResult result = new ReadResourcesStage(new FileSystemResourceLocator(),
                DefaultSqlMapReaderRegistry.standard(), new WebXmlDescriptorReader()).execute(ctx);

        // The project has no SQL map files, yet the mapping from the good web.xml is still stored,
        // and the bad file does not discard it.
        assertEquals(List.of(new ServletMapping("hello", "web.HelloServlet", List.of("/hello"))),
                ctx.get(Slots.SERVLET_MAPPINGS));
        // The bad file yields exactly one diagnostic, a read failure, and the good file yields
        // none.
        assertEquals(List.of(ReasonCodes.WEB_DESCRIPTOR_READ_FAILED),
                result.diagnostics().stream().map(Diagnostic::reason).toList());
    }

    @Test
    void everyTransportLogsInAndSendsTheSessionCookie(@TempDir Path dir) throws Exception {
        // The counter shows that each generated test really calls the login path once per
        // invocation.
        AtomicInteger logins = new AtomicInteger();
        // Port 0 lets the OS choose a free port, which is read back with getAddress().getPort()
        // when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", ex -> {
            logins.incrementAndGet();
            // The login response sets the session cookie; -1 tells the server that the response
            // has no body.
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s3cr3t; Path=/; HttpOnly");
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.createContext("/hello", ex -> {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            // The answer is 200 only when the Cookie header is exactly the session name=value
            // pair; a request with no cookie or with extra cookie text gets 401.
            ex.sendResponseHeaders("JSESSIONID=s3cr3t".equals(cookie) ? 200 : 401, -1);
            ex.close();
        });
        server.start();
        // The server is stopped in finally, so a failed assertion does not leave the port bound.
        try {
            writeProject(dir, "http://127.0.0.1:" + server.getAddress().getPort(), "web.session.login.path=/login\n");
            // The generated tests compile against the API stubs plus the JUnit jar, which is found
            // from the code source of the Assertions class.
            String cp = dir.resolve("stubs-classes") + File.pathSeparator
                    + Path.of(org.junit.jupiter.api.Assertions.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // Each transport gets its own output dir and classes dir, so one transport's files
            // never overwrite another's.
            for (WebTransport transport : WebTransports.implemented()) {
                String out = "out-" + transport.id();
                TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties",
                        "-Dweb.transport=" + transport.id(), "-Doutput.dir=" + out);
                assertEquals(0, run.code(), run.all());
                String test = TestProjects.read(dir, out + "/web/HelloServletTest.java");
                assertTrue(test.contains("private static java.lang.String tgenWebLogin()"), test);
                // A URL that could not be resolved would show up as this placeholder text, so its
                // absence means the real path was written.
                assertFalse(test.contains("자리표시(WEB-URL-UNRESOLVED)"), test);

                Path classes = Files.createDirectories(dir.resolve("classes-" + transport.id()));
                // The generated tests are compiled together with the project sources, so
                // HelloServlet resolves.
                compile(classes, cp, dir.resolve(out), dir.resolve("src"));
                int before = logins.get();
                // The parent is this test's loader, so JUnit resolves from it; try-with-resources
                // closes the loader after each transport.
                try (URLClassLoader loader = new URLClassLoader(new URL[] {classes.toUri().toURL(),
                        dir.resolve("stubs-classes").toUri().toURL()}, getClass().getClassLoader())) {
                    Class<?> c = loader.loadClass("web.HelloServletTest");
                    Method m = c.getMethod("testWebDoGet");
                    // An assertion failure inside the generated test surfaces as an
                    // InvocationTargetException and fails this test.
                    m.invoke(c.getDeclaredConstructor().newInstance());
                }
                // The counter must grow by exactly one, so each transport logs in once; the
                // transport id is the failure message.
                assertEquals(before + 1, logins.get(), transport.id());
            }
        } finally {
            // stop(0) shuts the server down without waiting for exchanges in progress.
            server.stop(0);
        }
    }
}
