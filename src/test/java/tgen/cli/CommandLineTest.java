/*
 * Drives the tgen command line end to end through TestProjects.run in a fresh temporary folder,
 * checking exit codes and which stream carries the text. Help, version, validate and print-config
 * end with 0, an unknown option ends with 2, and a generating run ends with 0 or 1. Tests that
 * need input first call project() to lay down a one-class source tree and a properties config,
 * then pass the config path relative to the temporary folder. The last test calls CliParser
 * directly, without a process, to pin down each argument error and how positional and -c config
 * files combine.
 */
package tgen.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;
import tgen.TestProjects.Run;

/** The command-line jobs of the usage: help, version, errors, the config modes and a generating run. */
class CommandLineTest {

    /**
     * JUnit gives each test method its own empty folder, so files written by one test never reach
     * another.
     */
    @TempDir
    Path dir;

    /**
     * Calc has one branch in sign. The config's source.dirs and output.dir are relative, and the
     * generating test expects out under proj, next to the config file, rather than under the
     * working folder.
     */
    private void project() {
        TestProjects.write(dir, "proj/src/demo/Calc.java", """
                package demo;
                public class Calc {
                    public static int sign(int x) {
                        if (x > 0) {
                            return 1;
                        }
                        return 0;
                    }
                }
                """);
        TestProjects.write(dir, "proj/tgen.properties", "source.dirs=src\ntarget.jdk=17\noutput.dir=out\n");
    }

    @Test
    void helpPrintsTheUsage() {
        Run r = TestProjects.run(dir, "--help");
        assertEquals(0, r.code());
        assertTrue(r.out().contains("--list-targets"), r.out());
    }

    @Test
    void versionPrintsTheCeilings() {
        Run r = TestProjects.run(dir, "--version");
        assertEquals(0, r.code());
        assertTrue(r.out().contains("class major"), r.out());
    }

    @Test
    void unknownOptionPrintsTheErrorAndUsageOnStderr() {
        Run r = TestProjects.run(dir, "--bogus");
        // Exit code 2 marks a usage error. Stdout must stay empty, so everything, including the
        // usage text, goes to stderr.
        assertEquals(2, r.code());
        assertTrue(r.err().contains("--bogus") && r.err().contains("--list-targets"), r.err());
        assertEquals("", r.out());
    }

    @Test
    void validateAndPrintConfigEndWithZero() {
        project();
        Run v = TestProjects.run(dir, "-c", "proj/tgen.properties", "--validate");
        assertEquals(0, v.code(), v.all());
        Run p = TestProjects.run(dir, "-c", "proj/tgen.properties", "--print-config");
        assertEquals(0, p.code(), p.all());
        assertTrue(p.out().contains("output.dir"), p.out());
    }

    @Test
    void quietKeepsOnlyErrors() {
        project();
        // No build.classpath: the loader warns CFG-BUILD-PATH-EMPTY.
        Run loud = TestProjects.run(dir, "-c", "proj/tgen.properties", "--validate");
        assertTrue(loud.out().contains("CFG-BUILD-PATH-EMPTY"), loud.out());
        Run quiet = TestProjects.run(dir, "-q", "-c", "proj/tgen.properties", "--validate");
        assertEquals(0, quiet.code());
        assertFalse(quiet.out().contains("CFG-BUILD-PATH-EMPTY"), quiet.out());
        // A generating run without errors prints nothing under -q, not even the summary.
        assertEquals("", TestProjects.run(dir, "-q", "-c", "proj/tgen.properties").all());
    }

    @Test
    void generatingRunWritesTestsAndReports() {
        project();
        Run r = TestProjects.run(dir, "-c", "proj/tgen.properties");
        // Both 0 and 1 are accepted, so the test does not fix which of the two a generating run on
        // this project returns.
        assertTrue(r.code() == 0 || r.code() == 1, r.all());
        assertTrue(r.out().contains("tgen 결과"), r.out());
        assertTrue(Files.exists(dir.resolve("proj/out/demo/CalcTest.java")));
        assertTrue(Files.exists(dir.resolve("proj/tgen-report/tgen-report.txt")));
        assertTrue(Files.exists(dir.resolve("proj/tgen-report/tgen-report.json")));
    }

    @Test
    void parserErrorPaths() {
        CliParser parser = new CliParser();
        // Each case must give exactly one error, so a change that adds a follow-on error for the
        // same argument fails here.
        for (List<String> args : List.<List<String>>of(
                List.of(),                                   // no config at all
                List.of("-c"),                               // missing value
                List.of("a.properties", "--config-format"),  // missing value
                List.of("-Dkey"),                            // -D without '='
                List.of("-D=value"),                         // -D with an empty key
                List.of("a.properties", "--validate", "--dry-run"), // two modes
                List.of("a.properties", "--nope"))) {        // unknown option
            CliParseResult r = parser.parse(args.toArray(String[]::new));
            assertEquals(CliParseResult.Action.ERROR, r.action(), args.toString());
            assertEquals(1, r.errors().size(), args.toString());
        }
        // A bare argument and a -c value both count as config files and keep their order:
        // a.properties, then b.xml. A -D value is kept as key=value, exactly as written.
        CliParseResult ok = parser.parse(new String[] {"a.properties", "-c", "b.xml", "-Dx.y=1", "--dry-run"});
        CliOptions o = ok.options().orElseThrow();
        assertEquals(List.of("a.properties", "b.xml"), o.configFiles());
        assertEquals(List.of("x.y=1"), o.overrides());
        assertEquals(CliOptions.RunMode.DRY_RUN, o.mode());
    }
}
