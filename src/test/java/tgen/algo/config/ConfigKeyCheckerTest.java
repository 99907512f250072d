/*
 * Checks ConfigKeyChecker against one merged config whose entries come from a properties file, an
 * XML file and the command line. Under strict checking, unknown keys and the reserved key come
 * back as diagnostics in entry order, each located at its own entry. Lenient checking keeps the
 * same four diagnostics but makes every one of them a warning.
 */
package tgen.algo.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.ConfigEntry;
import tgen.domain.config.ConfigKeyCatalog;
import tgen.domain.config.RawConfig;

/** Unknown keys (file, flattened XML element, -D) and the reserved key, strict and lenient. */
class ConfigKeyCheckerTest {

    /**
     * Only output.dir and web.headers.X-Trace draw no diagnostic, so a key below web.headers may
     * carry any name. The near miss soruce.dirs still counts as unknown. The numbers after the
     * source become the location: 3, 1 turns into SourceLocation("app.properties", 3, 1, CONFIG).
     */
    private static final RawConfig MERGED = new RawConfig(List.of(
            new ConfigEntry("soruce.dirs", List.of("src"), "app.properties", 3, 1, "src"),
            new ConfigEntry("db.pool.size", List.of("5"), "app.xml", 0, 0, "5"),
            new ConfigEntry("no.such", List.of("1"), "명령행", 0, 0, "1"),
            new ConfigEntry("web.headers.X-Trace", List.of("1"), "app.properties", 4, 1, "1"),
            new ConfigEntry("output.dir", List.of("out"), "app.properties", 5, 1, "out"),
            new ConfigEntry("tool.plugins.path", List.of("p"), "app.properties", 6, 1, "p")), "merged");

    /**
     * Both tests share this one checker built from the standard catalog; they differ only in the
     * lenient flag.
     */
    private final ConfigKeyChecker checker = new ConfigKeyChecker(ConfigKeyCatalog.standard());

    @Test
    void unknownKeysAreErrorsAtTheirEntryAndTheReservedKeyIsFlagged() {
        List<Diagnostic> d = checker.check(MERGED, false);
        assertEquals(List.of("soruce.dirs", "db.pool.size", "no.such", "tool.plugins.path"),
                d.stream().map(Diagnostic::subject).toList());
        assertEquals(List.of(ReasonCodes.CFG_UNKNOWN_KEY, ReasonCodes.CFG_UNKNOWN_KEY,
                ReasonCodes.CFG_UNKNOWN_KEY, ReasonCodes.CFG_KEY_RESERVED),
                d.stream().map(Diagnostic::reason).toList());
        assertEquals(Severity.ERROR, d.get(0).severity());
        assertEquals(new SourceLocation("app.properties", 3, 1, Origin.CONFIG), d.get(0).location());
        // An entry from the command line keeps its zero line and column in the location.
        assertEquals(new SourceLocation("명령행", 0, 0, Origin.CONFIG), d.get(2).location());
    }

    @Test
    void lenientTurnsUnknownKeysIntoWarnings() {
        List<Diagnostic> d = checker.check(MERGED, true);
        assertEquals(4, d.size());
        // Because distinct() collapses to the single value WARN, even the reserved key is only a
        // warning when lenient.
        assertEquals(List.of(Severity.WARN), d.stream().map(Diagnostic::severity).distinct().toList());
    }
}
