/*
 * The cache's discard paths through H2AnalysisStore and H2AnalysisCache on a real cache folder: a
 * second open while the lock is held goes on without the cache and writes nothing, a saved cache
 * loads back, and a schema version, a config fingerprint or an orphan row each discard it with
 * their own STORE-CACHE-* code.
 */
package tgen.infra.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Severity;
import tgen.spi.AnalysisUnitKey;
import tgen.spi.CacheConfig;
import tgen.spi.CacheLoadResult;
import tgen.spi.GlobalFingerprint;
import tgen.spi.UnitFingerprint;

/**
 * Drives H2AnalysisStore and H2AnalysisCache directly in a single test whose steps depend on their
 * order. The cache persisted in the first block is the one that later opens load, find mismatched,
 * and finally find broken.
 */
class AnalysisCacheDiscardTest {

    /**
     * FP carries the current StoreSchema.VERSION. The test later changes its first value to cause
     * a version mismatch and its last value to cause a config change.
     */
    private static final GlobalFingerprint FP = new GlobalFingerprint(StoreSchema.VERSION, "t", "t", "cfg");
    private static final AnalysisUnitKey A = new AnalysisUnitKey(AnalysisUnitKey.UnitKind.SOURCE, "demo/A.java");

    private static CacheConfig config(Path dir) {
        // Every open in this test uses this same folder and mode, so only the fingerprint or the
        // stored rows differ from one open to the next.
        return new CacheConfig(CacheConfig.CacheMode.USE, dir, CacheConfig.FingerprintMode.CONTENT, 0,
                CacheConfig.StoreMode.MEMORY, null);
    }

    /**
     * Opens a fresh store on dir, expects DISCARDED and returns the diagnostic that gives the
     * reason. Try-with-resources closes the cache and the store even when the assertion fails.
     */
    private static Diagnostic discardOf(Path dir, GlobalFingerprint fp) {
        try (H2AnalysisStore store = H2AnalysisStore.openInMemory(); H2AnalysisCache cache = new H2AnalysisCache(store)) {
            CacheLoadResult load = cache.open(config(dir), fp);
            assertEquals(CacheLoadResult.State.DISCARDED, load.state());
            return load.reason().orElseThrow();
        }
    }

    @Test
    void lockVersionConfigAndOrphanRowsEachDiscardTheCache(@TempDir Path dir) throws Exception {
        try (H2AnalysisStore store = H2AnalysisStore.openInMemory(); H2AnalysisCache cache = new H2AnalysisCache(store)) {
            assertEquals(CacheLoadResult.State.EMPTY, cache.open(config(dir), FP).state());
            cache.recordUnit(A, new UnitFingerprint(3, "abc"), Analyzed.Completeness.COMPLETE);
            // The first cache still holds the folder's lock, so a second open is refused with
            // STORE-CACHE-LOCKED. Its persist writes nothing, as the missing cache file below
            // shows.
            try (H2AnalysisStore s2 = H2AnalysisStore.openInMemory(); H2AnalysisCache c2 = new H2AnalysisCache(s2)) {
                assertEquals("STORE-CACHE-LOCKED", c2.open(config(dir), FP).reason().orElseThrow().reason().code());
                c2.persist();
            }
            assertFalse(Files.exists(dir.resolve(H2AnalysisCache.CACHE_FILE_NAME)));
            // Only the cache holding the lock writes the file, which the later opens then read.
            assertTrue(cache.persist().isOk());
        }

        // A schema version of "0" in place of the current one discards the cache as a version
        // mismatch.
        assertEquals("STORE-CACHE-VERSION-MISMATCH",
                discardOf(dir, new GlobalFingerprint("0", "t", "t", "cfg")).reason().code());
        Diagnostic changed = discardOf(dir, new GlobalFingerprint(StoreSchema.VERSION, "t", "t", "other"));
        assertEquals("STORE-CACHE-CONFIG-CHANGED", changed.reason().code());
        // A changed config discards the cache at INFO level, not as a warning.
        assertEquals(Severity.INFO, changed.severity());

        try (H2AnalysisStore store = H2AnalysisStore.openInMemory(); H2AnalysisCache cache = new H2AnalysisCache(store)) {
            assertEquals(CacheLoadResult.State.LOADED, cache.open(config(dir), FP).state());
            assertEquals(new UnitFingerprint(3, "abc"), cache.snapshotForInvalidation().prior().get(A).fingerprint());
            // Referential integrity is off only long enough to insert a dependency row for unit id
            // 999, which has no unit row. The commit and persist then save that orphan into the
            // cache file.
            try (Statement s = store.connection().createStatement()) {
                s.execute("SET REFERENTIAL_INTEGRITY FALSE");
                s.execute("INSERT INTO dependency(unit_id, seq, dep_kind, target_key, target_hash)"
                        + " VALUES (999, 0, 'SUPERTYPE', 'k', 'h')");
                s.execute("SET REFERENTIAL_INTEGRITY TRUE");
            }
            store.connection().commit();
            assertTrue(cache.persist().isOk());
        }
        // Reopening with the matching fingerprint now discards the cache for its integrity, not
        // its version or config.
        assertEquals("STORE-CACHE-INTEGRITY", discardOf(dir, FP).reason().code());
    }
}
