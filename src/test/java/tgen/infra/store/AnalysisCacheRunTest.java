/*
 * Runs tgen through RealMain on a two-class project as a user would and reads section 14 of the
 * text report (and the JSON cache object): the first run writes the cache file, the next one loads
 * it, an edit and a delete show as changed and deleted, --no-cache and --rebuild-cache win over
 * the config, and a corrupt cache file is discarded without stopping the run. A BOM source with a
 * byte its BOM charset cannot read is reported lossy.
 */
package tgen.infra.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;

/**
 * Each test writes Calc and Greeter, each with one branch, and runs tgen one or more times in the
 * same folder. It reads the cache lines of the text report through report(), which also fails any
 * run whose report holds INT-UNEXPECTED.
 */
class AnalysisCacheRunTest {

    /**
     * The cache file lies under .tgen-cache in the project folder, because the config sets no
     * cache.dir.
     */
    private static final String CACHE = ".tgen-cache/tgen-analysis.cache";

    /** Calc and Greeter under src, config with base.dir set and {@code extra} lines. */
    private static void project(Path dir, String extra) {
        TestProjects.write(dir, "src/demo/Calc.java", """
                package demo;
                public class Calc {
                    public int add(int a) { if (a > 10) { return a + 1; } return a; }
                }
                """);
        TestProjects.write(dir, "src/demo/Greeter.java", """
                package demo;
                public class Greeter {
                    public String greet(String n) { if (n == null) { return "hi"; } return "hi " + n; }
                }
                """);
        // extra is appended as further config lines, for example cache.mode=readonly.
        TestProjects.write(dir, "tgen.properties", "base.dir=" + dir.toAbsolutePath().toString().replace('\\', '/')
                + "\nsource.dirs=src\ntarget.jdk=17\noutput.dir=out\n" + extra);
    }

    private static String report(Path dir, TestProjects.Run run) {
        String text = TestProjects.read(dir, "tgen-report/tgen-report.txt");
        assertFalse(text.contains("INT-UNEXPECTED"), run.all() + text);
        return text;
    }

    @Test
    void firstRunWritesCacheAndCountsEveryUnitNew(@TempDir Path dir) {
        project(dir, "");
        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");
        String r = report(dir, run);
        assertTrue(Files.isRegularFile(dir.resolve(CACHE)), run.all());
        assertTrue(r.contains("모드 use / 상태 EMPTY"), r);
        // The unit line reads total = hits + changed + new + dependency changed + incomplete, with
        // deletions after the slash. On a first run both units are new.
        assertTrue(r.contains("단위 2 = 적중 0 + 변경 0 + 신규 2 + 의존 변경 0 + 미완결 0 / 삭제 0"), r);
    }

    @Test
    void secondRunLoadsCacheAndHitsEveryUnit(@TempDir Path dir) {
        project(dir, "");
        TestProjects.run(dir, "-c", "tgen.properties");
        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");
        String r = report(dir, run);
        assertTrue(r.contains("모드 use / 상태 LOADED"), r);
        assertTrue(r.contains("단위 2 = 적중 2 + 변경 0 + 신규 0 + 의존 변경 0 + 미완결 0 / 삭제 0"), r);
        String json = TestProjects.read(dir, "tgen-report/tgen-report.json");
        assertTrue(json.contains("\"state\": \"LOADED\"") && json.contains("\"hits\": 2"), json);
    }

    @Test
    void editedAndDeletedFilesShowOnceThenAreGone(@TempDir Path dir) throws IOException {
        project(dir, "");
        TestProjects.run(dir, "-c", "tgen.properties");
        // Appending a comment changes Calc's content, so it counts as changed, and Greeter counts
        // once as deleted. The following run sees a single unit, which is a hit.
        Files.writeString(dir.resolve("src/demo/Calc.java"), "// edited\n", java.nio.file.StandardOpenOption.APPEND);
        Files.delete(dir.resolve("src/demo/Greeter.java"));
        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");
        String r = report(dir, run);
        assertTrue(r.contains("단위 1 = 적중 0 + 변경 1 + 신규 0 + 의존 변경 0 + 미완결 0 / 삭제 1"), r);
        run = TestProjects.run(dir, "-c", "tgen.properties");
        r = report(dir, run);
        assertTrue(r.contains("단위 1 = 적중 1 + 변경 0 + 신규 0 + 의존 변경 0 + 미완결 0 / 삭제 0"), r);
    }

    @Test
    void noCacheNeitherReadsNorWritesAndGeneratesTheSame(@TempDir Path dir) throws IOException {
        project(dir, "");
        TestProjects.run(dir, "-c", "tgen.properties");
        String withCache = TestProjects.read(dir, "out/demo/CalcTest.java");
        // The cache now holds garbage. With --no-cache the file must stay as written and never be
        // read, so no CORRUPT warning appears, and the generated test must equal the one from the
        // cached run.
        Files.writeString(dir.resolve(CACHE), "garbage");
        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties", "--no-cache");
        String r = report(dir, run);
        assertEquals("garbage", TestProjects.read(dir, CACHE));
        assertFalse(r.contains("STORE-CACHE-CORRUPT"), r);
        assertTrue(r.contains("모드 off / 상태 DISABLED"), r);
        assertEquals(withCache, TestProjects.read(dir, "out/demo/CalcTest.java"));
    }

    @Test
    void rebuildCacheWinsOverReadonlyAndWritesWithoutReading(@TempDir Path dir) {
        // The config asks for readonly, yet --rebuild-cache wins. The garbage is not read, the run
        // starts EMPTY and writes a fresh cache, which the next readonly run loads with both units
        // hit.
        project(dir, "cache.mode=readonly\n");
        TestProjects.write(dir, CACHE, "garbage");
        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties", "--rebuild-cache");
        String r = report(dir, run);
        assertFalse(r.contains("STORE-CACHE-CORRUPT"), r);
        assertTrue(r.contains("모드 rebuild / 상태 EMPTY"), r);
        run = TestProjects.run(dir, "-c", "tgen.properties");
        r = report(dir, run);
        assertTrue(r.contains("모드 readonly / 상태 LOADED"), r);
        assertTrue(r.contains("단위 2 = 적중 2"), r);
    }

    @Test
    void aBomFileWithABadByteIsReportedLossy(@TempDir Path dir) throws IOException {
        project(dir, "");
        // Latin-1 writes each char as its own byte: a UTF-8 BOM, then 0xE9, which is not UTF-8.
        Files.write(dir.resolve("src/demo/Calc.java"), ("\u00EF\u00BB\u00BFpackage demo;\n// caf\u00E9\n"
                + "public class Calc {\n    public int add(int a) { if (a > 10) { return a + 1; } return a; }\n}\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");
        // The run must not stop on the undecodable byte; instead the report carries a WARN
        // ENC-LOSSY line.
        assertTrue(report(dir, run).contains("WARN ENC-LOSSY"), run.all());
    }

    @Test
    void corruptCacheIsDiscardedAndTheRunCompletes(@TempDir Path dir) throws IOException {
        project(dir, "");
        // The exit code of the run on a sound cache is the baseline that the corrupt-cache run
        // must match.
        int clean = TestProjects.run(dir, "-c", "tgen.properties").code();
        byte[] bytes = Files.readAllBytes(dir.resolve(CACHE));
        // Cut inside the first (manifest) entry: the archive cannot be read.
        Files.write(dir.resolve(CACHE), Arrays.copyOf(bytes, 100));
        // Deleting CalcTest makes the next run write it again, which shows generation finishes
        // after the cache is discarded.
        Files.delete(dir.resolve("out/demo/CalcTest.java"));
        TestProjects.Run run = TestProjects.run(dir, "-c", "tgen.properties");
        String r = report(dir, run);
        // The corrupt cache changes neither the exit code nor the output. It only adds the warning
        // and the DISCARDED state with its reason.
        assertEquals(clean, run.code(), run.all());
        assertTrue(r.contains("WARN STORE-CACHE-CORRUPT"), r);
        assertTrue(r.contains("상태 DISCARDED (STORE-CACHE-CORRUPT)"), r);
        assertTrue(Files.exists(dir.resolve("out/demo/CalcTest.java")), run.all());
    }
}
