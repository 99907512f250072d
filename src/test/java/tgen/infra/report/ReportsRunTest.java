/*
 * Runs through RealMain on a small project, as a user runs the jar: the first run writes the tests
 * and both reports (the JSON one accepted by python3 -m json.tool), a second run on the same input
 * reports the files UNCHANGED and exits the same way, the reported test method counts are those in
 * the written files, and targets with no callable method do not end in an internal error.
 */
package tgen.infra.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;

/**
 * Each test gets its own temporary folder as a parameter and writes the Calc project. It then runs
 * tgen with the config as a bare argument instead of -c.
 */
class ReportsRunTest {

    /**
     * Both report paths are relative to the project folder, because base.dir points there.
     */
    private static final String TXT = "tgen-report/tgen-report.txt";
    private static final String JSON = "tgen-report/tgen-report.json";

    /** Calc.sign has branches, so its plan holds more test methods than it has methods. */
    private static void calcProject(Path dir) {
        TestProjects.write(dir, "src/com/acme/Calc.java", """
                package com.acme;
                public class Calc {
                    public int add(int a, int b) { return a + b; }
                    public String sign(int x) {
                        if (x > 0) { return "pos"; } else if (x < 0) { return "neg"; }
                        return "zero";
                    }
                }
                """);
        // base.dir is the absolute project path with backslashes turned into forward slashes. In a
        // properties value a backslash is an escape, so a Windows path would otherwise lose its
        // separators.
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\n");
    }

    @Test
    void firstRunWritesTestsAndBothReports(@TempDir Path dir) {
        calcProject(dir);

        TestProjects.Run run = TestProjects.run(dir, "tgen.properties");

        // Both 0 and 1 are accepted, so the exit code alone does not decide this test.
        assertTrue(run.code() == 0 || run.code() == 1, run.all());
        assertTrue(Files.isRegularFile(dir.resolve("out/com/acme/CalcTest.java")), run.all());
        // The text report lists each source class with the test class it became, joined by an
        // arrow.
        assertTrue(TestProjects.read(dir, TXT).contains("  - com.acme.Calc → com.acme.CalcTest"));
        // python3 -m json.tool exits nonzero on input that is not valid JSON, so exit 0 shows the
        // JSON report parses. This test needs python3 on the path.
        TestProjects.Run tool = TestProjects.exec("python3", "-m", "json.tool", dir.resolve(JSON).toString());
        assertEquals(0, tool.code(), tool.out());
        assertTrue(TestProjects.read(dir, JSON).contains("\"testClass\": \"com.acme.CalcTest\""));
    }

    @Test
    void secondRunReportsTheFilesUnchangedAndExitsTheSame(@TempDir Path dir) {
        calcProject(dir);
        TestProjects.Run first = TestProjects.run(dir, "tgen.properties");

        // The second run uses the same config and untouched sources, so every output should match
        // the first run.
        TestProjects.Run second = TestProjects.run(dir, "tgen.properties");

        assertEquals(first.code(), second.code(), second.all());
        String txt = TestProjects.read(dir, TXT);
        // The test file's write status must read UNCHANGED. OUT-ZERO-GENERATED must not appear, so
        // a file left as it was is not counted as nothing generated.
        assertTrue(txt.contains("쓰기=UNCHANGED"), txt);
        assertFalse(txt.contains("OUT-ZERO-GENERATED"), txt);
        assertTrue(TestProjects.read(dir, JSON).contains("\"write\": \"UNCHANGED\""));
    }

    @Test
    void reportedTestMethodCountsAreThoseOfTheWrittenFiles(@TempDir Path dir) {
        calcProject(dir);

        TestProjects.Run run = TestProjects.run(dir, "tgen.properties");

        // \b stops the match at a word end, so a longer annotation such as @TestFactory is not
        // counted.
        int written = count(Pattern.compile("@Test\\b"), TestProjects.read(dir, "out/com/acme/CalcTest.java"));
        // With two target methods, more than two @Test annotations shows that the branches of sign
        // produced extra cases.
        assertTrue(written > 2, "sign 의 분기 케이스가 메소드 수보다 많아야 한다: " + written);
        // The count over every file under out must equal the count in CalcTest alone, so no other
        // written file holds test methods.
        assertEquals(written, writtenTestMethods(dir), run.all());
        String txt = TestProjects.read(dir, TXT);
        assertTrue(txt.contains("/ 테스트 메소드: " + written + "\n"), txt);
        // The summary line and the per-class line must both report the written count, along with 2
        // target methods.
        assertTrue(txt.contains("테스트케이스=" + written + "  대상메소드=2"), txt);
        String json = TestProjects.read(dir, JSON);
        // The trailing comma ties each match to the whole number, so a count such as 3 cannot
        // match inside 30.
        assertTrue(json.contains("\"generatedTestMethods\": " + written + ","), json);
        assertTrue(json.contains("\"testCases\": " + written + ","), json);
    }

    @Test
    void targetsWithoutACallableMethodDoNotEndInAnInternalError(@TempDir Path dir) {
        calcProject(dir);
        // Shape has only an abstract method and Hidden only a private one, so neither gives a
        // method the generator can call.
        TestProjects.write(dir, "src/com/acme/Shape.java", """
                package com.acme;
                public interface Shape {
                    double area();
                }
                """);
        TestProjects.write(dir, "src/com/acme/Hidden.java", """
                package com.acme;
                public class Hidden {
                    private int secret() { return 1; }
                }
                """);

        TestProjects.Run run = TestProjects.run(dir, "tgen.properties");

        assertTrue(run.code() == 0 || run.code() == 1, run.all());
        String txt = TestProjects.read(dir, TXT);
        // The conservation line must still read as holding. Both classes must appear with no test
        // class and status SKIPPED.
        assertTrue(txt.contains("보존식: 성립"), txt);
        assertTrue(txt.contains("com.acme.Shape → (없음)  상태=SKIPPED"), txt);
        assertTrue(txt.contains("com.acme.Hidden → (없음)  상태=SKIPPED"), txt);
        assertTrue(TestProjects.read(dir, JSON).contains("\"conservationHolds\": true"));
    }

    /** Number of @Test annotations in every written file under out/. */
    private static int writtenTestMethods(Path dir) {
        // Files.walk keeps directories open until the stream closes, hence the try-with-resources.
        // IOException is rethrown unchecked so the helper can be used inside an expression.
        try (Stream<Path> files = Files.walk(dir.resolve("out"))) {
            Pattern test = Pattern.compile("@Test\\b");
            return files.filter(Files::isRegularFile)
                    .mapToInt(f -> count(test, TestProjects.read(f.getParent(), f.getFileName().toString())))
                    .sum();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Counts non-overlapping matches by calling find repeatedly. The result is 0 when the pattern
     * never matches.
     */
    private static int count(Pattern p, String text) {
        Matcher m = p.matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }
}
