/*
 * Checks how config files are read and reported, through full runs in a temporary folder. It
 * covers properties with blanks around '=', the same settings written as XML, strict versus warned
 * unknown keys, refusal of a DOCTYPE, and --print-config with each value's origin and a masked
 * password. It also checks where relative paths land when base.dir is absent. Each test writes
 * Calc with sources() under the root it needs, then writes the config and runs tgen from the
 * folder those paths assume. In these tests a rejected config ends with 3 and a valid one with 0.
 */
package tgen.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;
import tgen.TestProjects.Run;

/** The configuration jobs: properties and XML configs, unknown keys, DOCTYPE, --print-config, base.dir. */
class ConfigJobsTest {

    @TempDir
    Path dir;

    /**
     * root is relative to the temporary folder, so "conf/proj/src" puts Calc exactly where
     * base.dir=proj plus source.dirs=src leads from a config kept in conf.
     */
    private void sources(String root) {
        TestProjects.write(dir, root + "/demo/Calc.java", """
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
    }

    @Test
    void validateReadsPropertiesWithBlanksAroundTheSeparatorAndARelativeBaseDir() {
        sources("conf/proj/src");
        TestProjects.write(dir, "conf/app.properties",
                "base.dir = proj\nsource.dirs = src\ntarget.jdk = 17\noutput.dir = out\n");
        // base.dir = proj resolves against the config's folder conf, not the working folder. The
        // absence of CFG-PATH-NOT-FOUND shows that conf/proj/src was found.
        Run r = TestProjects.run(dir, "-c", "conf/app.properties", "--validate");
        assertEquals(0, r.code(), r.all());
        assertFalse(r.all().contains("CFG-PATH-NOT-FOUND"), r.all());
    }

    @Test
    void validateReadsTheSameSettingsAsXml() {
        sources("conf/proj/src");
        // Each dotted properties key becomes nested elements: base.dir becomes base/dir, and
        // source.dirs becomes a list of path elements.
        TestProjects.write(dir, "conf/app.xml", """
                <?xml version="1.0" encoding="UTF-8"?>
                <tgen version="1">
                  <base><dir>proj</dir></base>
                  <source><dirs><path>src</path></dirs></source>
                  <target><jdk>17</jdk></target>
                  <output><dir>out</dir></output>
                </tgen>
                """);
        Run r = TestProjects.run(dir, "-c", "conf/app.xml", "--validate");
        assertEquals(0, r.code(), r.all());
    }

    @Test
    void unknownKeyFailsUnlessWarnIsAsked() {
        sources("src");
        TestProjects.write(dir, "app.properties",
                "source.dirs=src\ntarget.jdk=17\noutput.dir=out\nsoruce.encoding=UTF-8\n");
        Run strict = TestProjects.run(dir, "-c", "app.properties", "--validate");
        assertEquals(3, strict.code(), strict.all());
        assertTrue(strict.err().contains("[CFG-UNKNOWN-KEY] 키 'soruce.encoding'"), strict.err());
        // The -D override sets the unknown-key policy itself. The same finding then goes to stdout
        // and the run ends with 0.
        Run lenient = TestProjects.run(dir, "-c", "app.properties", "--validate",
                "-Dtool.config.unknownKeys=warn");
        assertEquals(0, lenient.code(), lenient.all());
        assertTrue(lenient.out().contains("[CFG-UNKNOWN-KEY] 키 'soruce.encoding'"), lenient.out());
    }

    @Test
    void xmlConfigWithDoctypeIsRefused() {
        TestProjects.write(dir, "app.xml", """
                <?xml version="1.0"?>
                <!DOCTYPE tgen [ <!ENTITY x SYSTEM "file:///etc/hostname"> ]>
                <tgen version="1"><output><dir>&x;</dir></output></tgen>
                """);
        // The file is refused with its own code, so the entity is never expanded. The XML parser's
        // own "[Fatal Error]" line must not reach either stream.
        Run r = TestProjects.run(dir, "-c", "app.xml", "--validate");
        assertEquals(3, r.code(), r.all());
        assertTrue(r.err().contains("[CFG-XML-DOCTYPE-FORBIDDEN]"), r.err());
        assertFalse(r.all().contains("[Fatal Error]"), r.all());
    }

    @Test
    void printConfigShowsValuesWithOriginsAndMasksThePassword() {
        sources("src");
        TestProjects.write(dir, "app.properties",
                "source.dirs=src\noutput.dir=out\ndb.password=s3cret\n");
        // target.jdk is missing from the file and comes only from -D. Its origin therefore shows
        // as COMMAND_LINE, while values from the file show the file name and line number.
        Run r = TestProjects.run(dir, "-c", "app.properties", "--print-config", "-Dtarget.jdk=17");
        assertEquals(0, r.code(), r.all());
        assertTrue(r.out().contains("source.dirs  [FILE] app.properties:1 = src"), r.out());
        assertTrue(r.out().contains("target.jdk  [COMMAND_LINE] 명령행 -D = 17"), r.out());
        assertTrue(r.out().contains("db.password  [FILE] app.properties:3 = ******"), r.out());
        assertFalse(r.out().contains("s3cret"), r.out());
    }

    @Test
    void withoutBaseDirTheReportLandsUnderTheConfigFolder() throws Exception {
        sources("proj/src");
        TestProjects.write(dir, "proj/tgen.properties", "source.dirs=src\ntarget.jdk=17\noutput.dir=out\ncache.dir=cache\n");
        Path elsewhere = Files.createDirectories(dir.resolve("elsewhere"));
        // The run starts from a sibling folder with a relative -c path. Output, report and cache
        // must all land under proj, next to the config, and none of them under the working folder.
        Run r = TestProjects.run(elsewhere, "-c", "../proj/tgen.properties");
        assertTrue(r.out().contains("tgen 결과"), r.all());
        assertTrue(Files.exists(dir.resolve("proj/tgen-report/tgen-report.txt")), r.all());
        assertFalse(Files.exists(elsewhere.resolve("tgen-report")), r.all());
        assertFalse(Files.exists(elsewhere.resolve("out")), r.all());
        assertTrue(Files.exists(dir.resolve("proj/cache/tgen-analysis.cache")), r.all());
        assertFalse(Files.exists(elsewhere.resolve("cache")), r.all());
    }
}
