/*
 * The jobs of the classpath index and of S5 (resolve and match), tried as a user would on a
 * project whose classes are compiled into build.classes.dirs, with one source changed after
 * compiling, one source with no class, and a parameter typed with a class from a jar on
 * build.classpath; a build.classpath of lib/** whose folders link back up to lib is walked once.
 */
package tgen.app.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;

/**
 * Each test builds its own project in a fresh JUnit temporary directory through project, runs the
 * tool with TestProjects.run on tgen.properties, and then checks the text report or the test
 * sources the run wrote.
 */
class ClasspathResolveRunTest {

    /**
     * Holds a %s slot before the closing brace. formatted("") gives the Shape that gets compiled,
     * and the later call puts the side method into the slot, so the source gains a method that the
     * classes in classes/ never had.
     */
    private static final String SHAPE = """
            package com.acme;

            public class Shape {
                public int area(int w) {
                    if (w > 10) {
                        return w * 2;
                    }
                    return w;
                }
            %s}
            """;

    /** Writes the project, compiles it into classes/ and money.jar, then changes Shape and adds Fresh. */
    private static void project(Path dir, boolean withJdkHome) throws IOException {
        // Money is kept out of src. Calc can only compile against it through money.jar, so the run
        // has to find Money's type on build.classpath, not among the sources.
        TestProjects.write(dir, "lib/org/money/Money.java", """
                package org.money;

                public class Money {
                    private final long cents;
                    public Money(long cents) { this.cents = cents; }
                    public long cents() { return cents; }
                }
                """);
        TestProjects.write(dir, "src/com/acme/Calc.java", """
                package com.acme;

                import org.money.Money;

                public class Calc {
                    public boolean ok(int a, boolean b) { return a > 0 && b; }

                    public int pay(Money m, int n) {
                        if (n > 3) {
                            return 1;
                        }
                        return 0;
                    }
                }
                """);
        TestProjects.write(dir, "src/com/acme/Shape.java", SHAPE.formatted(""));
        // Money is compiled into libclasses only so that its class file can be packed into
        // money.jar. The test takes an empty string from TestProjects.javac as a compile with no
        // errors.
        assertEquals("", TestProjects.javac(dir.resolve("libclasses"), "", List.of(dir.resolve("lib/org/money/Money.java"))));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("money.jar")))) {
            // The entry name follows the package path, which is where a classpath lookup of
            // org.money.Money searches inside the jar.
            jar.putNextEntry(new ZipEntry("org/money/Money.class"));
            jar.write(Files.readAllBytes(dir.resolve("libclasses/org/money/Money.class")));
        }
        // Calc and the first Shape are compiled against money.jar before Shape is rewritten and
        // Fresh is added. As a result, classes/ holds no side method and no Fresh class.
        assertEquals("", TestProjects.javac(dir.resolve("classes"), dir.resolve("money.jar").toString(),
                List.of(dir.resolve("src/com/acme/Calc.java"), dir.resolve("src/com/acme/Shape.java"))));
        TestProjects.write(dir, "src/com/acme/Shape.java", SHAPE.formatted("""

                    public int side(int s) {
                        if (s < 0) {
                            return 0;
                        }
                        return s;
                    }
                """));
        TestProjects.write(dir, "src/com/acme/Fresh.java", """
                package com.acme;

                public class Fresh {
                    public String tag(String s) {
                        if (s == null) {
                            return "none";
                        }
                        return s;
                    }
                }
                """);
        // The path goes in with forward slashes because backslashes in properties text act as
        // escapes. target.jdkHome is added only when withJdkHome is true, and it points at the
        // running JVM's java.home.
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\njunit.version=5\n"
                + "build.classes.dirs=classes\nbuild.classpath=money.jar\n"
                + (withJdkHome ? "target.jdkHome=" + System.getProperty("java.home").replace('\\', '/') + "\n" : ""));
    }

    @Test
    void reportShowsTheMatchLinesForTheChangedAndTheMissingClass(@TempDir Path dir) throws IOException {
        project(dir, true);
        TestProjects.Run run = TestProjects.run(dir, "tgen.properties");

        assertEquals(0, run.code(), run.all());
        String report = TestProjects.read(dir, "tgen-report/tgen-report.txt");
        // side exists only in the rewritten source, and Fresh has no class file at all, so each
        // must raise its own warning. Calc#ok is in both the source and the class, so it must not
        // appear.
        assertTrue(report.contains("WARN MATCH-METHOD-NOT-IN-CLASS") && report.contains("com.acme.Shape#side"), report);
        assertTrue(report.contains("WARN MATCH-NO-CLASS") && report.contains("com.acme.Fresh"), report);
        assertFalse(report.contains("com.acme.Calc#ok"), report);
        // Calc and Shape write no constructor: the compiler's <init>()V is not class-only.
        assertFalse(report.contains("#<init>"), report);
    }

    @Test
    void targetJdkHomeTakesThePlaceOfTheRunningJdk(@TempDir Path dir) throws IOException {
        project(dir, true);
        TestProjects.run(dir, "tgen.properties");
        String report = TestProjects.read(dir, "tgen-report/tgen-report.txt");
        // With target.jdkHome set, the report must carry neither the runtime-fallback line nor any
        // line with a TYPE- code.
        assertFalse(report.contains("CLS-JDK-FALLBACK-RUNTIME"), report);
        assertFalse(report.contains(" TYPE-"), report);

        // The project is rewritten in the same directory without target.jdkHome, and the rerun
        // must add the INFO fallback line.
        project(dir, false);
        TestProjects.run(dir, "tgen.properties");
        assertTrue(TestProjects.read(dir, "tgen-report/tgen-report.txt").contains("INFO CLS-JDK-FALLBACK-RUNTIME"));
    }

    @Test
    void aLinkBackUpTheLibraryTreeIsWalkedOnce(@TempDir Path dir) throws IOException {
        project(dir, true);
        for (String sub : List.of("lib/a", "lib/b")) {
            Files.createDirectories(dir.resolve(sub));
            try {
                Files.createSymbolicLink(dir.resolve(sub + "/up"), Path.of(".."));
            } catch (IOException | UnsupportedOperationException e) {
                // Where symbolic links cannot be made, the test is aborted, and JUnit reports it
                // as skipped, not failed.
                Assumptions.abort("no symbolic links here: " + e);
            }
        }
        // A copy of money.jar under lib/a gives the walk a jar to find, and the links make it
        // reachable by more than one path.
        Files.copy(dir.resolve("money.jar"), dir.resolve("lib/a/money.jar"));
        TestProjects.Run run = assertTimeoutPreemptively(Duration.ofSeconds(60),
                () -> TestProjects.run(dir, "tgen.properties", "-Dbuild.classpath=lib/**"));
        assertEquals(0, run.code(), run.all());
    }

    @Test
    void aBooleanExpressionOutsideAConditionGetsItsTrueAndFalseCases(@TempDir Path dir) throws IOException {
        project(dir, true);
        TestProjects.run(dir, "tgen.properties");
        String test = TestProjects.read(dir, "out/com/acme/CalcTest.java");
        // ok returns an && expression instead of branching on it, yet the written CalcTest must
        // still mark the IS_TRUE target of ok once for each outcome.
        assertTrue(test.contains("// 대상: ok / IS_TRUE 참") && test.contains("// 대상: ok / IS_TRUE 거짓"), test);

        // With branch.expressionConditions set to false, the rerun must leave no IS_TRUE marker
        // for ok in CalcTest.
        TestProjects.run(dir, "tgen.properties", "-Dbranch.expressionConditions=false");
        assertFalse(TestProjects.read(dir, "out/com/acme/CalcTest.java").contains("// 대상: ok / IS_TRUE"));
    }

    @Test
    void theImportedParameterTypeIsResolvedAndTheWrittenTestCompiles(@TempDir Path dir) throws IOException {
        project(dir, true);
        TestProjects.run(dir, "tgen.properties");
        String test = TestProjects.read(dir, "out/com/acme/CalcTest.java");
        // pay's parameter must be declared with its full name and built through Money's
        // constructor, which the run can only learn from money.jar.
        assertTrue(test.contains("org.money.Money m = new org.money.Money("), test);

        List<Path> sources = new ArrayList<>();
        // The current Shape and Fresh sources are compiled together with the three written tests.
        // Each test must therefore fit the sources as they stand now, not the older classes.
        for (String f : List.of("src/com/acme/Calc.java", "src/com/acme/Shape.java", "src/com/acme/Fresh.java",
                "out/com/acme/CalcTest.java", "out/com/acme/ShapeTest.java", "out/com/acme/FreshTest.java")) {
            sources.add(dir.resolve(f));
        }
        // money.jar supplies Money, and this JVM's own classpath supplies the JUnit types that the
        // written tests import.
        String cp = dir.resolve("money.jar") + java.io.File.pathSeparator + System.getProperty("java.class.path");
        assertEquals("", TestProjects.javac(dir.resolve("testclasses"), cp, sources));
    }
}
