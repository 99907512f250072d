/*
 * Rules the resolve-and-match jobs rest on: where a boolean expression becomes a branch site,
 * how written type names (generics, arrays, wildcards, type variables, supertypes) resolve and
 * which of them are reported, and how the pipeline judges the diagnostics a stage returns.
 */
package tgen.app.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;
import tgen.app.GenerationPipeline;
import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.RunMode;
import tgen.app.RunRequest;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.report.RunReport;
import tgen.domain.report.RunStatus;

/**
 * Most tests write sources and a minimal config, run the tool, and check its output or report; the
 * last test drives GenerationPipeline with fake stages.
 */
class ClasspathResolveRulesTest {

    /**
     * Only the base, source, JDK and output settings are fixed; extra is appended after the
     * output.dir line and must end with its own newline.
     */
    private static void config(Path dir, String extra) {
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\n" + extra);
    }

    @Test
    void onlyAShortCircuitThatNoConditionTakesBecomesItsOwnSite(@TempDir Path dir) {
        // inIf: the if's own site (2 leaves, 4 cases) and no second one. nested: one site for the
        // whole expression, negated part included (4 leaves, 8). inTernary: the ternary (2) and the
        // && in its branch (4). local: one site in the initializer (4). Off: only inIf and the ternary.
        TestProjects.write(dir, "src/demo/Gate.java", """
                package demo;

                public class Gate {
                    public int inIf(int a, boolean b) {
                        if (a > 0 && b) {
                            return 1;
                        }
                        return 0;
                    }

                    public boolean nested(int a, boolean b) {
                        return (a > 0 && b) || !(a < 5 || b);
                    }

                    public boolean inTernary(int a, boolean b) {
                        return a > 0 ? b && a < 9 : false;
                    }

                    public boolean local(int a, boolean b) {
                        boolean x = a > 0 || b;
                        return x;
                    }
                }
                """);
        config(dir, "");
        // Adding up the counts in the comment above gives inIf 4 + nested 8 + inTernary 2+4 +
        // local 4 = 22, and with the option off, inIf 4 + ternary 2 = 6; the space after the
        // number keeps 22 from also matching 220.
        assertTrue(TestProjects.run(dir, "tgen.properties").out().contains("열거 22 "));
        assertTrue(TestProjects.run(dir, "tgen.properties", "-Dbranch.expressionConditions=false").out()
                .contains("열거 6 "));
    }

    @Test
    void writtenNamesResolveAndOnlyTheUnknownOneIsReported(@TempDir Path dir) throws Exception {
        // Box exercises a generic superclass, a self-referring Comparable, a wildcard bound, an
        // array of a parameterised type, varargs, a type variable and Map.Entry in an inner class;
        // Widget is the only name that is neither declared nor imported.
        TestProjects.write(dir, "src/com/acme/Box.java", """
                package com.acme;

                import java.util.List;
                import java.util.Map;

                public class Box<T> extends java.util.ArrayList<T> implements Comparable<Box<T>> {
                    private Map<String, ? extends Number> sizes;

                    public int put(Widget w, List<String>[] rows, T item, int... more) {
                        return 0;
                    }

                    public int compareTo(Box<T> o) {
                        return 0;
                    }

                    public class Inner {
                        public T first(Map.Entry<T, Box<T>> e) {
                            return null;
                        }
                    }
                }
                """);
        // The classes dir exists but stays empty, so neither source type, Box or Box.Inner, has a
        // matching class file, which gives the 2/2 in the summary.
        Files.createDirectories(dir.resolve("classes"));
        config(dir, "build.classes.dirs=classes\n");
        TestProjects.run(dir, "tgen.properties");

        String report = TestProjects.read(dir, "tgen-report/tgen-report.txt");
        // Per-type diagnostics are report lines that start with "  - " and carry a TYPE- reason
        // code.
        List<String> typeLines = report.lines().filter(l -> l.startsWith("  - ") && l.contains(" TYPE-")).toList();
        assertEquals(1, typeLines.size(), report);
        assertTrue(typeLines.get(0).contains("WARN TYPE-NOT-FOUND") && typeLines.get(0).contains("Widget"), report);
        // 2 source types, none with a class: the per-type lines and the build-path summary.
        assertTrue(report.contains("(2/2)에 짝 class 가 없다"), report);
    }

    /**
     * The single-type import a.Outer.Inner must resolve to the nested source type, so the
     * generated test uses its canonical name and constructs it.
     */
    @Test
    void anImportedMemberTypeIsTheNestedSourceTypeAndGetsBuilt(@TempDir Path dir) {
        TestProjects.write(dir, "src/a/Outer.java", """
                package a;

                public class Outer {
                    public static class Inner {
                    }
                }
                """);
        TestProjects.write(dir, "src/b/User.java", """
                package b;

                import a.Outer.Inner;

                public class User {
                    public int f(Inner in) {
                        return 0;
                    }
                }
                """);
        config(dir, "");
        TestProjects.run(dir, "tgen.properties");
        String test = TestProjects.read(dir, "out/b/UserTest.java");
        assertTrue(test.contains("a.Outer.Inner in = new a.Outer.Inner();"), test);
    }

    /**
     * A class declared inside an interface is implicitly static, so it is built with a plain new;
     * its test class name joins the nested names as Api_Impl.
     */
    @Test
    void aClassDeclaredInAnInterfaceNeedsNoOuterInstance(@TempDir Path dir) {
        TestProjects.write(dir, "src/demo/Api.java", """
                package demo;

                public interface Api {
                    class Impl {
                        public int pick(int x) {
                            return x;
                        }
                    }
                }
                """);
        config(dir, "");
        TestProjects.run(dir, "tgen.properties");
        String test = TestProjects.read(dir, "out/demo/Api_ImplTest.java");
        assertTrue(test.contains("demo.Api.Impl target = new demo.Api.Impl();"), test);
    }

    /**
     * The fake stage records its id in ran and returns one diagnostic of the given severity, or
     * none when severity is null.
     */
    private static PipelineStage stage(StageId id, Severity severity, List<StageId> ran) {
        return new PipelineStage() {
            @Override
            public StageId id() {
                return id;
            }

            @Override
            public Granularity granularity() {
                return Granularity.RUN;
            }

            @Override
            public StageResult execute(RunContext ctx) {
                ran.add(id);
                List<Diagnostic> diags = severity == null ? List.of()
                        : List.of(new Diagnostic(severity, ReasonCodes.INT_UNEXPECTED, "판정 대상", null, "x", List.of()));
                // The counts and the map are empty, so only the diagnostics can influence the
                // pipeline.
                return new StageResult(id, 0, 0, Map.of(), diags);
            }
        };
    }

    @Test
    void aFatalReturnedInAStageResultStopsTheRunWhileWarnAndErrorGoOn(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("src"));
        config(dir, "");
        List<StageId> ran = new ArrayList<>();
        // S1 returns WARN, S2 ERROR and S3 FATAL; S4 and S15 return nothing and show what runs
        // after the fatal.
        GenerationPipeline pipeline = new GenerationPipeline(List.of(
                stage(StageId.S1, Severity.WARN, ran), stage(StageId.S2, Severity.ERROR, ran),
                stage(StageId.S3, Severity.FATAL, ran), stage(StageId.S4, null, ran),
                stage(StageId.S15, null, ran)));

        RunReport report = pipeline.run(new RunRequest(TestProjects.config(dir, "tgen.properties"),
                RunMode.GENERATE, false, dir));

        // WARN and ERROR let the run go on, while FATAL from S3 skips S4; S15 still runs after the
        // stop.
        assertEquals(List.of(StageId.S1, StageId.S2, StageId.S3, StageId.S15), ran);
        // A FATAL makes the whole run ABORTED even though S15 finished.
        assertEquals(RunStatus.ABORTED, report.status());
    }
}
