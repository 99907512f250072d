/*
 * Runs the whole tool on a one-class project and checks how the JUnit version and harness follow
 * the -D overrides and build.classpath. generate rewrites the project and runs it with the
 * overrides placed after the config path. Each test then reads the written CalcTest, the console,
 * or the text and JSON reports. Two tests go further and compile the written test against this
 * build's JUnit 5 jars, or use one of those jars as build.classpath.
 */
package tgen.app.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;
import tgen.TestProjects.Run;

/** S6 through a whole run: the JUnit version and harness follow the config and the classpath. */
class FrameworkDetectionRunTest {

    @TempDir
    Path dir;

    /** The entries of this build's test classpath that make up the JUnit 5 API. */
    private static final String JUPITER = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
            .filter(e -> e.contains("junit-jupiter-api") || e.contains("apiguardian") || e.contains("opentest4j"))
            .collect(Collectors.joining(File.pathSeparator));

    /**
     * Rewrites Calc and a bare tgen.properties on every call, so the tests in this class share no
     * leftover settings. For example, generate("-Djunit.version=4") runs with the arguments -c,
     * proj/tgen.properties and -Djunit.version=4.
     */
    private Run generate(String... overrides) {
        TestProjects.write(dir, "proj/src/demo/Calc.java", """
                package demo;
                public class Calc {
                    public int sign(int x) {
                        if (x > 0) {
                            return 1;
                        }
                        return 0;
                    }
                }
                """);
        TestProjects.write(dir, "proj/tgen.properties", "source.dirs=src\ntarget.jdk=17\noutput.dir=out\n");
        String[] args = new String[overrides.length + 2];
        args[0] = "-c";
        args[1] = "proj/tgen.properties";
        System.arraycopy(overrides, 0, args, 2, overrides.length);
        return TestProjects.run(dir, args);
    }

    private String test() {
        return TestProjects.read(dir, "proj/out/demo/CalcTest.java");
    }

    @Test
    void junit5WritesJupiterTestsThatCompileAgainstJUnit5() {
        Run r = generate("-Djunit.version=5");
        // Exit code 1 is accepted as well as 0, so these tests check what was written, not whether
        // the run was free of warnings.
        assertTrue(r.code() == 0 || r.code() == 1, r.all());
        assertTrue(test().contains("import org.junit.jupiter.api.Test;"), test());
        // Calc and its written test are compiled against JUPITER alone, so a test that used JUnit
        // 4 types would fail to compile here.
        String errors = TestProjects.javac(dir.resolve("classes"), JUPITER,
                List.of(dir.resolve("proj/src/demo/Calc.java"), dir.resolve("proj/out/demo/CalcTest.java")));
        assertEquals("", errors, test());
    }

    @Test
    void junit4WritesJUnit4Tests() {
        Run r = generate("-Djunit.version=4");
        assertTrue(r.code() == 0 || r.code() == 1, r.all());
        assertTrue(test().contains("import org.junit.Test;"), test());
        assertFalse(test().contains("jupiter"), test());
    }

    @Test
    void autoFollowsAJUnit5JarOnTheBuildClasspath() {
        // Only the junit-jupiter-api entry becomes build.classpath, so the auto setting has that
        // single jar to go on. orElseThrow fails the test if the entry is missing.
        String api = Arrays.stream(JUPITER.split(File.pathSeparator))
                .filter(e -> e.contains("junit-jupiter-api")).findFirst().orElseThrow();
        Run r = generate("-Djunit.version=auto", "-Dbuild.classpath=" + api);
        assertTrue(r.code() == 0 || r.code() == 1, r.all());
        assertTrue(test().contains("import org.junit.jupiter.api.Test;"), test());
    }

    @Test
    void reportsShowTheDetectedHarnessJUnitDatabaseIdAndDataSourcePlan() {
        // The spring-manual harness with context locations, an Oracle databaseId and a generated
        // test DataSource give the profile whose four facts are checked below.
        Run r = generate("-Djunit.version=5", "-Dspring.version=5.3.0", "-Dspring.context.locations=ctx.xml",
                "-Dtest.harness=spring-manual", "-Ddb.type=oracle", "-Ddb.databaseId=oracle",
                "-Ddb.url=jdbc:oracle:thin:@h:1521:x", "-Ddb.username=scott", "-Ddb.testDataSource.generate=true",
                "-Ddb.testDataSource.beanId=dataSource", "-Doutput.resources.dir=res");
        assertTrue(r.code() == 0 || r.code() == 1, r.all());
        String text = TestProjects.read(dir, "proj/tgen-report/tgen-report.txt");
        String json = TestProjects.read(dir, "proj/tgen-report/tgen-report.json");
        for (String fact : new String[] {"하네스: SPRING_CONTEXT / 양식: MANUAL  (감지)", "JUnit: 5  (감지)",
                "databaseId: oracle", "테스트 DataSource 계획: tgen/tgen-test-datasource.xml"}) {
            // Each fact is searched for in both the text and the JSON report, so both must be
            // written from the same profile.
            assertTrue(text.contains(fact), fact + "\n" + text);
            assertTrue(json.contains(fact), fact + "\n" + json);
        }
        assertFalse(text.contains("감지 미수행"), text);
    }

    @Test
    void profileDiagnosticsAndCompatibilityCodesReachConsoleAndReport() {
        Run r = generate("-Dspring.version=abc");
        // A spring.version that the generation table lacks must be printed with its code and also
        // written as an ERROR line in the report.
        assertTrue(r.out().contains("[FW-GENERATION-UNSUPPORTED] 지정한 스프링 버전이 세대표에 없다: abc"), r.all());
        String text = TestProjects.read(dir, "proj/tgen-report/tgen-report.txt");
        assertTrue(text.contains("ERROR FW-GENERATION-UNSUPPORTED"), text);

        r = generate("-Dspring.version=4.3.0", "-Djunit.version=5", "-Dspring.context.locations=ctx.xml");
        // Spring 4.3.0 with JUnit 5 must raise FW-COMPAT-CR-05 on the console, while the report
        // still carries its census line.
        assertTrue(r.out().contains("[FW-COMPAT-CR-05]"), r.all());
        text = TestProjects.read(dir, "proj/tgen-report/tgen-report.txt");
        assertTrue(text.contains("census 완전성: 완전"), text);
    }

    @Test
    void jupiterOnJdk6EndsWithTheCr02Error() {
        Run r = generate("-Djunit.version=5", "-Dtarget.jdk=1.6");
        // JUnit 5 with target.jdk 1.6 must end in exit code 3, the CR-02 code on the console and a
        // FATAL line. The absence of INT-UNEXPECTED shows the stop came from the compatibility
        // rule, not from an unexpected failure.
        assertEquals(3, r.code(), r.all());
        assertTrue(r.out().contains("[FW-COMPAT-CR-02]"), r.all());
        String text = TestProjects.read(dir, "proj/tgen-report/tgen-report.txt");
        assertTrue(text.contains("FATAL FW-COMPAT-CR-02"), text);
        assertFalse(text.contains("INT-UNEXPECTED") || r.all().contains("INT-UNEXPECTED"), text);
    }
}
