/*
 * Covers two config rules. The first is how the line-tracking properties reader splits a key from
 * its value, fed four separator styles in one text. The second is how the binder anchors base.dir
 * and the folders derived from it, when the merged config has no base.dir entry and a folder is
 * handed to bind.
 */
package tgen.algo.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import tgen.domain.common.ReasonCodes;
import tgen.domain.config.ConfigEntry;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.config.RawConfig;
import tgen.domain.config.ConfigKeyCatalog;
import tgen.infra.config.LineTrackingPropertiesReader;
import tgen.infra.config.PropertiesReadResult;

/** The rules the config jobs rest on: the properties separator and where base.dir points. */
class ConfigPathRulesTest {

    @Test
    void propertiesSeparatorMayBeSurroundedByBlanks() {
        // Line by line: "a = 1" has blanks around '='; "b\t=\tx = y" splits at the first '=' so
        // the value keeps its own '='; "c : 2" uses ':'; and "d 3" has a bare blank.
        PropertiesReadResult r = new LineTrackingPropertiesReader().read(
                "a = 1\nb\t=\tx = y\nc : 2\nd 3\n", "t.properties");
        assertEquals(List.of("a=1", "b=x = y", "c=2", "d=3"), r.entries().stream()
                .map(e -> e.key() + "=" + e.values().get(0)).toList());
        // Only ':' and a bare blank are warned about, at their own lines.
        assertEquals(List.of(3, 4), r.diagnostics().stream()
                .filter(d -> d.reason().equals(ReasonCodes.CFG_PROPERTIES_SEPARATOR))
                .map(d -> d.location().line()).toList());
    }

    @Test
    void binderPutsBaseDirAndItsDerivedDefaultsUnderTheLoadersFolder() {
        // toAbsolutePath lets the expected strings match whatever root the platform gives, such as
        // a drive letter on Windows.
        Path base = Path.of("/w/conf").toAbsolutePath();
        RawConfig merged = new RawConfig(List.of(
                new ConfigEntry("source.dirs", List.of("src"), "t.properties", 1, 0, "src"),
                new ConfigEntry("output.dir", List.of("out"), "t.properties", 2, 0, "out"),
                new ConfigEntry("target.jdk", List.of("17"), "t.properties", 3, 0, "17")), "properties");
        // orElseThrow fails the test if binding produced no config.
        GeneratorConfig cfg = new ConfigBinder(ConfigKeyCatalog.standard()).bind(merged, base)
                .config().orElseThrow();
        assertEquals(base.toString(), cfg.input().baseDir());
        // The report folder, its log file and the cache folder all default to places under base,
        // for example base/tgen-report/tgen.log.
        assertEquals(base.resolve("tgen-report").toString(), cfg.report().dir());
        assertEquals(base.resolve("tgen-report/tgen.log").toString(), cfg.report().logFile());
        assertEquals(base.resolve(".tgen-cache").toString(), cfg.cache().dir());
    }
}
