/*
 * Checks, outside a full run, the rules the framework stage rests on. The first test checks the
 * report lines FrameworkProfileContributor makes from a FrameworksView, for a fixed decision and
 * for a detected one. The second checks TestDataSourcePlanner's answer to the plain style of
 * FrameworksDecision.plainFixed. The third runs the tool on a project whose explicit test.harness
 * cannot be met and expects exit code 3.
 */
package tgen.app.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;
import tgen.TestProjects.Run;
import tgen.algo.framework.FrameworkProfileContributor;
import tgen.algo.framework.TestDataSourcePlanner;
import tgen.app.FrameworksDecision;
import tgen.domain.common.Outcome;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.config.SecretString;
import tgen.domain.framework.HarnessKind;
import tgen.domain.framework.TargetJdk;
import tgen.domain.plan.HarnessStyle;
import tgen.spi.FrameworksView;
import tgen.spi.RunReportContext;

/** The rules S6's jobs rest on: the report lines, one plain spelling, and the explicit harness that cannot hold. */
class FrameworkDetectionRulesTest {

    @TempDir
    Path dir;

    /**
     * Passes the view to the contributor through an anonymous RunReportContext whose config is
     * null and whose target JDK is empty, so the lines it builds can come only from the view.
     */
    private static List<String> lines(FrameworksView view) {
        return new FrameworkProfileContributor().contribute(new RunReportContext() {
            @Override public GeneratorConfig config() { return null; }
            @Override public Optional<TargetJdk> targetJdk() { return Optional.empty(); }
            @Override public Optional<FrameworksView> frameworks() { return Optional.of(view); }
        }).reportLines();
    }

    @Test
    void notDetectedLineOnlyForAFixedDecision() {
        FrameworksDecision f = FrameworksDecision.plainFixed();
        // The view is assembled from the plainFixed decision's own parts, with true where the
        // detected view below passes false. It must carry the note that detection did not run, and
        // no line starting with databaseId.
        List<String> fixed = lines(new FrameworksView(4, f.harness(), f.style(), true, f.databaseId(), f.dataSource()));
        assertTrue(fixed.stream().anyMatch(l -> l.contains("감지 미수행(이 빌드는 PLAIN 고정")), fixed.toString());
        assertFalse(fixed.stream().anyMatch(l -> l.startsWith("databaseId")), fixed.toString());

        // The detected view gives JUnit 5, an Ok databaseId of oracle, and a NotFound data-source
        // plan whose reason is generate=false. Each of these must become its own exact line, with
        // no not-run note.
        List<String> detected = lines(new FrameworksView(5, HarnessKind.PLAIN, HarnessStyle.NONE, false,
                new Outcome.Ok<>("oracle"), new Outcome.NotFound<>("testDataSource", List.of("generate=false"))));
        assertTrue(detected.contains("JUnit: 5  (감지)"), detected.toString());
        assertTrue(detected.contains("databaseId: oracle"), detected.toString());
        assertTrue(detected.contains("테스트 DataSource 계획: 없음 — generate=false"), detected.toString());
        assertFalse(detected.stream().anyMatch(l -> l.contains("감지 미수행")), detected.toString());
    }

    @Test
    void theFixedPlainDecisionIsPlainToTheDataSourcePlanner() {
        // The DbConfig names a full Oracle driver, URL and user, so the Unsupported result comes
        // from the plain style alone.
        GeneratorConfig.DbConfig db = new GeneratorConfig.DbConfig(List.of(), "", "", "oracle.jdbc.OracleDriver",
                "jdbc:oracle:thin:@h:1521:x", "scott", new SecretString(""), true, "dataSource", "placeholder");
        // C-14: the planner makes nothing for the plain harness — whichever place spelled it.
        assertInstanceOf(Outcome.Unsupported.class, new TestDataSourcePlanner().plan(db,
                FrameworksDecision.plainFixed().style(), Optional.empty(), null));
    }

    @Test
    void anExplicitHarnessThatCannotHoldStopsTheRunAsAConfigError() {
        // The properties name no build.classpath or Spring settings, so the boot harness that
        // test.harness asks for cannot be met. The run must stop with exit code 3 and print the
        // requirement code.
        TestProjects.write(dir, "proj/src/demo/A.java", "package demo;\npublic class A { public int f(int x) { return x > 0 ? 1 : 0; } }\n");
        TestProjects.write(dir, "proj/tgen.properties", "source.dirs=src\ntarget.jdk=17\noutput.dir=out\ntest.harness=boot\n");
        Run r = TestProjects.run(dir, "-c", "proj/tgen.properties");
        assertEquals(3, r.code(), r.all());
        assertTrue(r.out().contains("[FW-HARNESS-REQUIREMENT-UNMET]"), r.all());
    }
}
