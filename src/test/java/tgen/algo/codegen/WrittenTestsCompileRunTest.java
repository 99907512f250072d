/*
 * The job of tgen, tried as a user would: the tests it writes compile with javac against the
 * project's classes and JUnit, and a second run in MS949 finds its own files unchanged.
 */
package tgen.algo.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;

class WrittenTestsCompileRunTest {

    /**
     * Writes the enum project shared by the compile test and the MS949 test: Color with a constant
     * alias and a switch on this, and Painter with a static import of BLUE.
     */
    private static void project(Path dir) {
        TestProjects.write(dir, "src/demo/Color.java", """
                package demo;

                public enum Color {
                    RED, GREEN, BLUE;

                    public static final Color WARMEST = RED;

                    public int weight() {
                        switch (this) {
                            case RED: return 3;
                            case GREEN: return 2;
                            default: return 1;
                        }
                    }
                }
                """);
        TestProjects.write(dir, "src/demo/Painter.java", """
                package demo;

                import static demo.Color.BLUE;

                public class Painter {
                    public int mix(byte b, Short s, int[][] grid) {
                        if (b > 0 && s != null) {
                            return b + s + grid.length;
                        }
                        return 0;
                    }

                    public String aim(String target, int n) {
                        if (n > 3) {
                            return target;
                        }
                        return "";
                    }

                    public boolean cool(Color c) {
                        if (c == BLUE) {
                            return true;
                        }
                        return false;
                    }

                    public String name(Color c) {
                        switch (c) {
                            case RED: return "red";
                            default: return "other";
                        }
                    }
                }
                """);
        // base.dir names the temp folder absolutely, with forward slashes even on Windows, and
        // source.dirs and output.dir are given beside it.
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\njunit.version=5\n");
    }

    @Test
    void writtenTestsCompileAgainstProjectAndJUnit(@TempDir Path dir) throws IOException {
        project(dir);
        // The config file is passed as a bare argument here, without -c.
        TestProjects.Run run = TestProjects.run(dir, "tgen.properties");

        // javaFiles sorts the paths, so the expected list is in sorted order, ColorTest before
        // PainterTest.
        List<Path> written = TestProjects.javaFiles(dir.resolve("out"));
        // Both classes are written: a syntax slip (new int[][0]) would make the self-check drop one.
        assertEquals(List.of(dir.resolve("out/demo/ColorTest.java"), dir.resolve("out/demo/PainterTest.java")),
                written, run.all());
        // The test JVM's class path supplies JUnit to both javac calls.
        String cp = System.getProperty("java.class.path");
        // The project compiles first into classes; an empty string means javac returned 0.
        assertEquals("", TestProjects.javac(dir.resolve("classes"), cp, TestProjects.javaFiles(dir.resolve("src"))));
        // The written tests then compile against those classes plus the class path, joined by the
        // platform path separator.
        String errors = TestProjects.javac(dir.resolve("test-classes"),
                cp + File.pathSeparator + dir.resolve("classes"), written);
        // The message supplier runs only on failure and adds both written test files to javac's
        // errors.
        assertEquals("", errors, () -> errors + TestProjects.read(dir, "out/demo/PainterTest.java")
                + TestProjects.read(dir, "out/demo/ColorTest.java"));
        // The switch on a Color parameter takes its label from Color, not from Painter.
        assertTrue(TestProjects.read(dir, "out/demo/PainterTest.java").contains("c = demo.Color.RED;"));
        // Painter declares no constructor, so its implicit one (JLS 8.8.9) builds the receiver.
        assertTrue(TestProjects.read(dir, "out/demo/PainterTest.java").contains("target = new demo.Painter();"));
    }

    @Test
    void abstractAndInnerTargetsAreNotMadeWithPlainNew(@TempDir Path dir) throws IOException {
        TestProjects.write(dir, "src/k/Base.java", """
                package k;
                public abstract class Base {
                    public Base() { }
                    public int twice(int x) { if (x > 2) { return 2 * x; } return x; }
                    public String word(Repo<String> r) { return r.get(); }
                }
                """);
        // Repo's only implementation fixes its type argument, so it is written without one.
        TestProjects.write(dir, "src/k/Repo.java", "package k;\npublic interface Repo<T> { T get(); }\n");
        TestProjects.write(dir, "src/k/Words.java",
                "package k;\npublic class Words implements Repo<String> { public String get() { return \"\"; } }\n");
        // Hinge is a non-static member class, so its constructor needs an enclosing Square
        // instance; a plain new Hinge() in a test would fail the javac step below.
        TestProjects.write(dir, "src/k/Square.java", """
                package k;
                public class Square extends Base {
                    public class Hinge { public Hinge() { } public int n(int a) { return a > 1 ? 1 : 0; } }
                }
                """);
        // Unlike project(), no base.dir line is given here.
        TestProjects.write(dir, "tgen.properties", "source.dirs=src\ntarget.jdk=17\noutput.dir=out\njunit.version=5\n");
        TestProjects.Run run = TestProjects.run(dir, "tgen.properties");
        String cp = System.getProperty("java.class.path");
        assertEquals("", TestProjects.javac(dir.resolve("classes"), cp, TestProjects.javaFiles(dir.resolve("src"))));
        // Every file under out is compiled, not a fixed list, so any extra test the run writes
        // must compile too.
        String errors = TestProjects.javac(dir.resolve("test-classes"),
                cp + File.pathSeparator + dir.resolve("classes"), TestProjects.javaFiles(dir.resolve("out")));
        // On failure the message is the run's own printed output.
        assertEquals("", errors, run.all());
        // The abstract target gets its only subclass as the receiver.
        assertTrue(TestProjects.read(dir, "out/k/BaseTest.java").contains("target = new k.Square();"));
    }

    /**
     * Enum constants, not null, must fill every Color parameter and receiver, and they must be
     * written fully qualified.
     */
    @Test
    void enumValuesAreItsConstantsAndAnImportedConstantIsWrittenQualified(@TempDir Path dir) throws IOException {
        // Color sits in a package apart from Painter and Loader, so its constants cannot be named
        // unqualified in their tests.
        TestProjects.write(dir, "src/com/shop/model/Color.java", """
                package com.shop.model;
                public enum Color {
                    RED, GREEN, BLUE;
                    public String label() { switch (this) { case RED: return "r"; default: return "o"; } }
                }
                """);
        // Painter switches on a Color parameter from another package, so each case value must be
        // reached through Color.
        TestProjects.write(dir, "src/com/shop/logic/Painter.java", """
                package com.shop.logic;
                import com.shop.model.Color;
                public class Painter {
                    public int price(Color color) { switch (color) { case BLUE: return 2; default: return 1; } }
                }
                """);
        TestProjects.write(dir, "src/com/shop/logic/Loader.java", """
                package com.shop.logic;
                import com.shop.model.Color;
                import java.util.*;
                public class Loader {
                    public int pick(Color c) { if (c == Color.BLUE) { return 1; } return 0; }
                    public int none(Object o) { if (o == Collections.EMPTY_LIST) { return 1; } return 0; }
                }
                """);
        // The sources are compiled before the run, because this config points build.classes.dirs
        // at the classes folder this call fills.
        String cp = System.getProperty("java.class.path");
        assertEquals("", TestProjects.javac(dir.resolve("classes"), cp, TestProjects.javaFiles(dir.resolve("src"))));
        TestProjects.write(dir, "tgen.properties",
                "source.dirs=src\nbuild.classes.dirs=classes\ntarget.jdk=17\noutput.dir=out\njunit.version=5\n");
        TestProjects.Run run = TestProjects.run(dir, "tgen.properties");
        List<Path> written = TestProjects.javaFiles(dir.resolve("out"));
        // Run output plus every written test's text forms the failure message; the walked paths
        // are absolute, and resolving an absolute path against dir returns it unchanged.
        String all = run.all() + String.join("", written.stream().map(p -> TestProjects.read(dir, p.toString())).toList());
        // Loader's Color.BLUE (or Collections.EMPTY_LIST, from an on-demand import) unqualified would not compile
        // in a test of another package than Color's.
        assertEquals("", TestProjects.javac(dir.resolve("test-classes"),
                cp + File.pathSeparator + dir.resolve("classes"), written), all);
        // Expected assignments: RED as the receiver for label(), RED and BLUE for price's color
        // (the BLUE case and default), and BLUE for pick's c.
        for (String s : List.of("target = com.shop.model.Color.RED;", "color = com.shop.model.Color.RED;",
                "color = com.shop.model.Color.BLUE;", "c = com.shop.model.Color.BLUE;")) {
            assertTrue(all.contains(s), s + "\n" + all);
        }
        // The text, run output included, must not contain null anywhere, so no enum argument is
        // left null.
        assertFalse(all.contains("null"), all);
    }

    @Test
    void secondRunInMs949FindsItsOwnFilesUnchanged(@TempDir Path dir) {
        // Two runs over the same project, both with output.encoding overridden to MS949 through
        // -D.
        project(dir);
        TestProjects.run(dir, "tgen.properties", "-Doutput.encoding=MS949");
        TestProjects.Run second = TestProjects.run(dir, "tgen.properties", "-Doutput.encoding=MS949");

        // The report read here is the file present after both runs.
        String report = TestProjects.read(dir, "tgen-report/tgen-report.txt");
        // UNCHANGED=2 counts both written test files; the message shows the second run's output
        // and the report.
        assertTrue(report.contains("UNCHANGED=2"), second.all() + report);
        // No file may be reported as skipped for user modification.
        assertFalse(report.contains("SKIPPED_USER_MODIFIED"), report);
    }
}
