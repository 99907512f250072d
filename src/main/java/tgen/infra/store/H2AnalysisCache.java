/*
 * Implements the analysis cache over the single connection taken from H2AnalysisStore. open takes
 * a directory lock and has CacheFileCodec load the backing file into the tables. The record
 * methods write unit heads, dependency edges and name lookups into those tables, and
 * snapshotForInvalidation reads them back as inputs for invalidation. persist writes the tables
 * out to the file again. open must run first, because persist and stats read the config it stores;
 * close releases the lock. Load, invalidation and audit figures are kept in fields and reported
 * together by stats.
 */
package tgen.infra.store;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.Severity;
import tgen.spi.AnalysisCache;
import tgen.spi.AnalysisUnitKey;
import tgen.spi.CacheConfig;
import tgen.spi.CacheLoadResult;
import tgen.spi.CachePersistResult;
import tgen.spi.CacheStats;
import tgen.spi.CacheUnitState;
import tgen.spi.DependencyEdge;
import tgen.spi.GlobalFingerprint;
import tgen.spi.InvalidationInputs;
import tgen.spi.InvalidationResult;
import tgen.spi.NameLookupRecord;
import tgen.spi.ReuseDecision;
import tgen.spi.UnitFingerprint;

/**
 * {@link AnalysisCache} 의 H2 구현 — H2 부분은 {@link H2AnalysisStore} (공유 connection),
 * 평문 백킹 파일 부분은 {@link CacheFileCodec} 이 맡는다.
 */
public final class H2AnalysisCache implements AnalysisCache, AutoCloseable {

    /**
     * File name resolved inside config.dir() by both open and persist.
     */
    static final String CACHE_FILE_NAME = "tgen-analysis.cache";

    private final H2AnalysisStore store;
    private final Connection conn;
    private final CacheFileCodec codec;
    private final AtomicInteger depSeq = new AtomicInteger();

    private CacheConfig config;
    private GlobalFingerprint currentGlobal;
    /**
     * Held from a successful tryAcquire until close. It stays null when the mode is OFF or
     * acquisition fails.
     */
    private CacheLock lock;

    /**
     * Starts as disabled, so stats called before open reports a disabled state.
     */
    private CacheLoadResult lastLoad = CacheLoadResult.disabled();
    /**
     * Empty means nothing was discarded. discard sets it, and each open resets it.
     */
    private String discardReasonCode = "";
    /**
     * Size of the backing file after the last load or persist. It is 0 when the size could not be
     * read.
     */
    private long cacheBytes;
    private long cacheRows;

    /**
     * Null until recordInvalidation is called. Until then stats reports zero for every decision
     * count.
     */
    private InvalidationResult invalidation;
    private long auditSampled;
    private long auditMismatch;

    public H2AnalysisCache(H2AnalysisStore store) {
        if (store == null) {
            throw new IllegalArgumentException("store 는 null 일 수 없다");
        }
        this.store = store;
        this.conn = store.connection();
        this.codec = new CacheFileCodec(conn);
    }

    @Override
    public CacheLoadResult open(CacheConfig config, GlobalFingerprint current) {
        if (config == null || current == null) {
            throw new IllegalArgumentException("config·current 는 null 일 수 없다");
        }
        this.config = config;
        this.currentGlobal = current;
        // Cleared so that a reason from an earlier open does not show up in this run's stats.
        this.discardReasonCode = "";

        if (config.mode() == CacheConfig.CacheMode.OFF) {
            lastLoad = CacheLoadResult.disabled();
            return lastLoad;
        }

        Optional<CacheLock> got;
        try {
            // An empty result means another run holds the lock, and an IOException means the
            // directory cannot be used. Both cases continue without the cache and return a
            // discarded result.
            got = CacheLock.tryAcquire(config.dir());
        } catch (IOException e) {
            lastLoad = discard("STORE-CACHE-DIR-UNUSABLE",
                    ReasonCode.of("STORE-CACHE-DIR-UNUSABLE"), Severity.WARN,
                    "캐시 폴더를 쓸 수 없음 — 캐시 없이 진행: " + e.getMessage());
            return lastLoad;
        }
        if (got.isEmpty()) {
            lastLoad = discard("STORE-CACHE-LOCKED",
                    ReasonCode.of("STORE-CACHE-LOCKED"), Severity.WARN,
                    "다른 실행이 캐시를 사용 중 — 캐시 없이 진행");
            return lastLoad;
        }
        lock = got.get();

        // The lock is already held at this point even when reading is off, and it stays held until
        // close.
        Path cacheFile = config.dir().resolve(CACHE_FILE_NAME);
        if (!config.readsCache()) {
            lastLoad = CacheLoadResult.empty();
            return lastLoad;
        }

        // The codec reports EMPTY, LOADED or DISCARDED. For DISCARDED it also gives a reason code
        // and a message.
        CacheFileCodec.LoadOutcome outcome = codec.load(cacheFile, current);
        switch (outcome.kind) {
            case EMPTY -> lastLoad = CacheLoadResult.empty();
            case LOADED -> {
                cacheRows = outcome.rows;
                try {
                    // If the size cannot be read, cacheBytes becomes 0, but the load still counts
                    // as loaded with its rows.
                    cacheBytes = Files.size(cacheFile);
                } catch (IOException ignore) {
                    cacheBytes = 0;
                }
                lastLoad = CacheLoadResult.loaded(outcome.rows);
            }
            // The codec's reason code is recorded twice: as the discard reason shown in stats, and
            // as the diagnostic's ReasonCode. Its severity comes from severityOf.
            case DISCARDED -> lastLoad = discard(outcome.reasonCode,
                    ReasonCode.of(outcome.reasonCode), severityOf(outcome.reasonCode), outcome.message);
            default -> throw new IllegalStateException("알 수 없는 적재 상태: " + outcome.kind);
        }
        return lastLoad;
    }

    /**
     * Records the diagnostic in the store and remembers the code for stats. The returned result
     * carries the same diagnostic.
     */
    private CacheLoadResult discard(String code, ReasonCode reason, Severity sev, String message) {
        this.discardReasonCode = code;
        Diagnostic d = new Diagnostic(sev, reason, message, null, "cache", List.of());
        store.record(d);
        return CacheLoadResult.discarded(d);
    }

    private static Severity severityOf(String code) {
        return switch (code) {
            // A changed configuration is an expected cause for dropping the cache, so it is INFO.
            // Every other code is WARN.
            case "STORE-CACHE-CONFIG-CHANGED" -> Severity.INFO;
            default -> Severity.WARN;
        };
    }

    @Override
    public Outcome<CachePersistResult> persist() {
        if (config == null) {
            throw new IllegalStateException("open 전에 persist 를 부를 수 없다");
        }
        Path cacheFile = config.dir().resolve(CACHE_FILE_NAME);
        // When writing is off, or open did not get the lock (another run holds it or the folder is
        // unusable), the existing file is left as it is. Its current size is reported, or 0 if it
        // is absent or unreadable, together with zero rows.
        if (!config.writesCache() || lock == null) {
            long bytes = 0;
            try {
                if (Files.exists(cacheFile)) {
                    bytes = Files.size(cacheFile);
                }
            } catch (IOException ignore) {
                bytes = 0;
            }
            return new Outcome.Ok<>(new CachePersistResult(cacheFile.toString(), bytes, 0));
        }
        try {
            // type_ref 행은 필드·메서드·매개변수가 가리키는 쪽이라 소스 단위를 다시 저장해도 연쇄 삭제되지
            // 않는다 — 쓰기 전에 아무도 가리키지 않는 행을 지워 파일이 실행마다 자라지 않게 한다.
            try (Statement s = conn.createStatement()) {
                s.executeUpdate("DELETE FROM type_ref t"
                        + " WHERE NOT EXISTS (SELECT 1 FROM field_decl f WHERE f.type_ref_id = t.id)"
                        + " AND NOT EXISTS (SELECT 1 FROM method_decl m WHERE m.return_type_ref_id = t.id)"
                        + " AND NOT EXISTS (SELECT 1 FROM param_decl p WHERE p.type_ref_id = t.id)");
            }
            conn.commit();
            // The codec returns bytes in r[0] and rows in r[1]. It writes with the global
            // fingerprint stored by open and the status "COMPLETE".
            long[] r = codec.write(cacheFile, currentGlobal, "COMPLETE");
            cacheBytes = r[0];
            cacheRows = r[1];
            return new Outcome.Ok<>(new CachePersistResult(cacheFile.toString(), r[0], r[1]));
        } catch (IOException | SQLException | RuntimeException e) {
            // 결과 자체는 디스크 캐시 없이 완성됐으므로 persist 실패가 결과에 영향이 없다
            Diagnostic d = new Diagnostic(Severity.WARN,
                    ReasonCode.of("STORE-CACHE-WRITE-FAILED"),
                    "캐시 기록 실패(생성 결과에는 영향 없음): " + e.getMessage(), null, "cache", List.of());
            store.record(d);
            return new Outcome.Failed<>(d);
        }
    }

    // ── 갱신 API ───────────────────────────────────────────────────────────

    public void recordUnit(AnalysisUnitKey unit, UnitFingerprint fingerprint,
                           Analyzed.Completeness completeness) {
        if (unit == null || fingerprint == null || completeness == null) {
            throw new IllegalArgumentException("recordUnit 의 인자는 null 일 수 없다");
        }
        try {
            // Upsert keyed by (kind, unit_key), where -1 means no row exists yet.
            long id = unitId(unit);
            if (id < 0) {
                try (PreparedStatement ps = conn.prepareStatement(
                        "INSERT INTO analysis_unit(kind, unit_key, size, content_hash, completeness,"
                                + " reused) VALUES (?,?,?,?,?,?)")) {
                    ps.setString(1, unit.kind().name());
                    ps.setString(2, unit.key());
                    ps.setLong(3, fingerprint.size());
                    ps.setString(4, fingerprint.contentHash());
                    ps.setString(5, completeness.name());
                    // New rows start with reused = false. The UPDATE branch leaves reused
                    // untouched.
                    ps.setBoolean(6, false);
                    ps.executeUpdate();
                }
            } else {
                try (PreparedStatement ps = conn.prepareStatement(
                        "UPDATE analysis_unit SET size = ?, content_hash = ?, completeness = ?"
                                + " WHERE id = ?")) {
                    ps.setLong(1, fingerprint.size());
                    ps.setString(2, fingerprint.contentHash());
                    ps.setString(3, completeness.name());
                    ps.setLong(4, id);
                    ps.executeUpdate();
                }
            }
            // Commits once per call on the connection shared with the store. On SQLException
            // nothing is rolled back here.
            conn.commit();
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "분석 단위 머리 기록 실패: " + unit, e);
        }
    }

    @Override
    public void recordDependencies(AnalysisUnitKey unit, List<DependencyEdge> edges,
                                   List<NameLookupRecord> lookups) {
        if (unit == null || edges == null || lookups == null) {
            throw new IllegalArgumentException("recordDependencies 의 인자는 null 일 수 없다");
        }
        try {
            long id = unitId(unit);
            // The placeholder row has a null size and content_hash. snapshotForInvalidation
            // therefore gives it no prior state, and a later recordUnit fills it through the
            // UPDATE branch.
            if (id < 0) {
                // 머리 없이 의존성 기록 — fingerprint 없는 자리표시 행을 만든다
                try (PreparedStatement ps = conn.prepareStatement(
                        "INSERT INTO analysis_unit(kind, unit_key, completeness, reused)"
                                + " VALUES (?,?,?,?)")) {
                    ps.setString(1, unit.kind().name());
                    ps.setString(2, unit.key());
                    ps.setString(3, "NOT_ANALYZED");
                    ps.setBoolean(4, false);
                    ps.executeUpdate();
                }
                // Looked up again to obtain the id of the row just inserted.
                id = unitId(unit);
            }
            // 같은 단위 재기록은 최신 관측으로 덮는다
            delete("DELETE FROM dependency WHERE unit_id = ?", id);
            delete("DELETE FROM lookup_record WHERE unit_id = ?", id);
            // seq preserves list order: three edges get 0, 1 and 2. snapshotForInvalidation orders
            // by unit_id and then seq, so the edges come back in the same order.
            int seq = 0;
            for (DependencyEdge e : edges) {
                try (PreparedStatement ps = conn.prepareStatement(
                        "INSERT INTO dependency(unit_id, seq, dep_kind, target_key, target_hash)"
                                + " VALUES (?,?,?,?,?)")) {
                    ps.setLong(1, id);
                    ps.setInt(2, seq++);
                    ps.setString(3, e.kind().name());
                    ps.setString(4, e.targetKey());
                    ps.setString(5, e.targetHash());
                    ps.executeUpdate();
                }
            }
            int lseq = 0;
            for (NameLookupRecord r : lookups) {
                try (PreparedStatement ps = conn.prepareStatement(
                        "INSERT INTO lookup_record(unit_id, seq, lookup_kind, scope_package,"
                                + " query_key, imports_hash, result_status, result_fqcn, result_hash)"
                                + " VALUES (?,?,?,?,?,?,?,?,?)")) {
                    ps.setLong(1, id);
                    ps.setInt(2, lseq++);
                    ps.setString(3, r.kind().name());
                    ps.setString(4, r.scopePackage());
                    ps.setString(5, r.queryKey());
                    ps.setString(6, r.importsHash());
                    ps.setString(7, r.resultStatus());
                    ps.setString(8, r.resultHash());
                    ps.setString(9, r.resultHash());
                    ps.executeUpdate();
                }
            }
            // The deletes and all inserts for the unit are committed together by this single
            // commit.
            conn.commit();
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "의존성 기록 실패: " + unit, e);
        }
    }

    @Override
    public InvalidationInputs snapshotForInvalidation() {
        // Insertion-ordered maps keep units in ascending id order, as read from the query.
        Map<AnalysisUnitKey, CacheUnitState> prior = new LinkedHashMap<>();
        Map<AnalysisUnitKey, List<DependencyEdge>> deps = new LinkedHashMap<>();
        Map<AnalysisUnitKey, List<NameLookupRecord>> lookups = new LinkedHashMap<>();
        try {
            // Every unit, placeholders included, is mapped here. Their edges and lookups are
            // therefore still reported even when they have no prior state.
            Map<Long, AnalysisUnitKey> idToKey = new HashMap<>();
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT id, kind, unit_key, size, content_hash, completeness"
                            + " FROM analysis_unit ORDER BY id");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long id = rs.getLong("id");
                    AnalysisUnitKey key = new AnalysisUnitKey(
                            AnalysisUnitKey.UnitKind.valueOf(rs.getString("kind")),
                            rs.getString("unit_key"));
                    idToKey.put(id, key);
                    String hash = rs.getString("content_hash");
                    String comp = rs.getString("completeness");
                    if (hash == null || comp == null) {
                        continue;   // 의존성 기록만 있고 머리가 없는 단위 → prior 없음 (미분석)
                    }
                    long size = rs.getLong("size");
                    prior.put(key, new CacheUnitState(new UnitFingerprint(size, hash),
                            Analyzed.Completeness.valueOf(comp)));
                }
            }
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT unit_id, dep_kind, target_key, target_hash FROM dependency"
                            + " ORDER BY unit_id, seq");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    AnalysisUnitKey key = idToKey.get(rs.getLong("unit_id"));
                    // Edges whose unit_id has no analysis_unit row are skipped.
                    if (key == null) {
                        continue;
                    }
                    deps.computeIfAbsent(key, k -> new ArrayList<>()).add(new DependencyEdge(
                            DependencyEdge.DependencyKind.valueOf(rs.getString("dep_kind")),
                            rs.getString("target_key"), rs.getString("target_hash")));
                }
            }
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT unit_id, lookup_kind, scope_package, query_key, imports_hash,"
                            + " result_status, result_hash FROM lookup_record ORDER BY unit_id, seq");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    AnalysisUnitKey key = idToKey.get(rs.getLong("unit_id"));
                    if (key == null) {
                        continue;
                    }
                    // Null columns become empty strings through nz, so every NameLookupRecord
                    // field is non-null.
                    lookups.computeIfAbsent(key, k -> new ArrayList<>()).add(new NameLookupRecord(
                            NameLookupRecord.LookupKind.valueOf(rs.getString("lookup_kind")),
                            nz(rs.getString("scope_package")), nz(rs.getString("query_key")),
                            nz(rs.getString("imports_hash")), nz(rs.getString("result_status")),
                            nz(rs.getString("result_hash"))));
                }
            }
        } catch (SQLException e) {
            throw new StoreException("STORE-QUERY-FAILED", "증분 입력 추출 실패", e);
        }
        // 저장소에 있는 prior·deps·lookups 만 채우고 나머지 입력은 빈 값으로 둔다
        return new InvalidationInputs(Set.of(), Map.of(), prior, deps, Map.of(), lookups,
                Map.of(), Set.of(), Map.of());
    }

    /**
     * 삭제된 단위의 행을 지운다 — 의존·조회·소스 행은 ON DELETE CASCADE 로 함께 지워져 다음 persist 에
     * 남지 않는다. 없는 단위는 아무것도 지우지 않는다.
     */
    public void forgetUnit(AnalysisUnitKey unit) {
        try {
            delete("DELETE FROM analysis_unit WHERE id = ?", unitId(unit));
            conn.commit();
        } catch (SQLException e) {
            throw new StoreException("STORE-WRITE-FAILED", "분석 단위 삭제 실패: " + unit, e);
        }
    }

    /**
     * Kept only so that stats can report the decision counts. A later call replaces it.
     */
    public void recordInvalidation(InvalidationResult result) {
        if (result == null) {
            throw new IllegalArgumentException("result 는 null 일 수 없다");
        }
        this.invalidation = result;
    }

    /**
     * Overwrites the previous figures rather than adding to them.
     */
    public void recordAudit(long sampled, long mismatch) {
        this.auditSampled = sampled;
        this.auditMismatch = mismatch;
    }

    @Override
    public CacheStats stats() {
        CacheLoadResult.State state = lastLoad.state();
        // total is the number of reuse decisions, and hits is how many of them reused the cache.
        long total = invalidation == null ? 0 : invalidation.decisions().size();
        long hits = invalidation == null ? 0 : invalidation.hitCount();
        long self = invalidation == null ? 0
                : invalidation.reanalyzeCount(ReuseDecision.ReanalyzeReason.SELF_CHANGED);
        long incomplete = invalidation == null ? 0
                : invalidation.reanalyzeCount(ReuseDecision.ReanalyzeReason.PREVIOUSLY_INCOMPLETE);
        // Changed dependencies and untracked dependencies are reported together as one dependency
        // count.
        long dep = invalidation == null ? 0
                : invalidation.reanalyzeCount(ReuseDecision.ReanalyzeReason.DEPENDENCY_CHANGED)
                + invalidation.reanalyzeCount(ReuseDecision.ReanalyzeReason.DEPENDENCY_UNTRACKED);
        long neu = invalidation == null ? 0
                : invalidation.reanalyzeCount(ReuseDecision.ReanalyzeReason.NEW);
        long deleted = invalidation == null ? 0 : invalidation.deleted().size();
        int iters = invalidation == null ? 0 : invalidation.propagationIterations();
        // This is false before open, when config is still null.
        boolean fast = config != null && config.fingerprint() == CacheConfig.FingerprintMode.FAST;
        return new CacheStats(state, discardReasonCode, total, hits, self, incomplete, dep, neu,
                deleted, iters, auditSampled, auditMismatch, cacheBytes, cacheRows, fast);
    }

    // ── 내부 ──────────────────────────────────────────────────────────────

    private long unitId(AnalysisUnitKey unit) throws SQLException {
        // Finds the unit by its kind name and key. It returns -1 when no row matches.
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT id FROM analysis_unit WHERE kind = ? AND unit_key = ?")) {
            ps.setString(1, unit.kind().name());
            ps.setString(2, unit.key());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : -1;
            }
        }
    }

    private void delete(String sql, long id) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, id);
            ps.executeUpdate();
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void close() {
        // Setting lock to null makes a second close do nothing. The connection and the store are
        // not closed here.
        if (lock != null) {
            lock.close();
            lock = null;
        }
    }
}
