/*
 * Serializes every base table of the in-memory H2 database's PUBLIC schema into a ZIP cache file,
 * and loads such a file back. write dumps each table to escaped tab-separated text and builds a
 * key=value manifest of version fingerprints, per-table row counts and per-entry SHA-256 hashes.
 * It then publishes the ZIP through a temporary file and an atomic move. load checks presence,
 * versions, configuration and hashes before touching the database, then replaces all data,
 * restarts id sequences and checks row counts and foreign keys, clearing everything on any
 * failure. All SQL runs on the one shared connection, on which this class issues its own commits.
 */
package tgen.infra.store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import tgen.spi.GlobalFingerprint;

/**
 * 메모리 H2 ↔ 캐시 파일(ZIP·테이블별 TSV) 코덱.
 *
 * <p>스키마 비의존으로 {@code INFORMATION_SCHEMA} 메타로 테이블·
 * 컬럼을 자동 열거한다. PK 값을 그대로 보존하므로 적재 후 자식 row의
 * 외래 PK가 그대로 참조된다.
 *
 * <p>적재는 {@code SET REFERENTIAL_INTEGRITY FALSE}를 적용한 뒤 전체 삭제·
 * 전건 적재·시퀀스 재시작·커밋을 수행하고 기본으로 되돌린 다음 검증한다.
 * 검증은
 * <ol>
 *   <li>테이블별 행 수 일치 — {@code table.{name}.rows} 매니페스트 항목을
 *       적재 후 테이블의 실제 행 수와 대조한다.</li>
 *   <li>참조 무결성 — 스키마 DDL을 파싱해 모든 외래 키의 참조 대상 행
 *       존재 확인. 고아 행이 한 건이라도 있으면 무효화로 판정한다.</li>
 * </ol>
 * 모두 통과해야만 적재가 성공으로 간주된다.
 *
 * <p>적재 직후 시퀀스를 {@code COALESCE(MAX(id),0)+1}로 재시작해 추후
 * INSERT 충돌을 차단한다.
 */
final class CacheFileCodec {

    /** 본 코드가 인식하는 코덱 포맷 버전. 매니페스트 동반. */
    static final String FORMAT_VERSION = "1";

    /** 매니페스트 항목 이름. */
    private static final String MANIFEST_ENTRY = "manifest";
    /** 데이터 항목 접두어. 엔트리 이름은 {@code data/{table}}. */
    private static final String DATA_PREFIX = "data/";

    /** 엔트리 수정시각 고정값 — 같은 입력 → 같은 바이트. */
    private static final long FIXED_ZIP_TIME = 315_532_800_000L; // 1980-01-01Z

    /**
     * Connection that every query, delete, insert and commit in this class runs on; load and
     * clearAllData commit on it directly.
     */
    private final Connection conn;

    CacheFileCodec(Connection conn) {
        this.conn = conn;
    }

    /**
     * 현재 메모리 DB 전체를 ZIP 캐시 파일로 원자적으로 기록한다.
     *
     * <p>임시 파일에 기록 후 매니페스트 항목 존재를 검증하고 ATOMIC_MOVE 한다.
     * 강제 종료 시 임시 {@code tgen-cache*.tmp}만 잔존하고,
     * 새 파일 가시화는 ATOMIC_MOVE 단일 시점이다.
     *
     * @return [바이트 크기, 총 행 수]
     */
    long[] write(Path cacheFile, GlobalFingerprint global, String exitStatus)
            throws IOException, SQLException {

        // 1단계: 모든 테이블을 TSV 바이트로 직렬화 (행 수 통계 동시 수집)
        List<String> tables = tableNames();
        // TreeMaps keep table entries and manifest keys sorted by name, so the same database
        // content always yields the same entry order and the same manifest text.
        Map<String, byte[]> dataEntries = new TreeMap<>();
        Map<String, Long> rowCounts = new TreeMap<>();
        long totalRows = 0;
        for (String t : tables) {
            byte[] data = dumpTable(t);
            dataEntries.put(t, data);
            // The row count is taken from the dumped bytes rather than from a separate COUNT
            // query, so the manifest figure matches exactly what the entry holds.
            long rows = countRows(data);
            rowCounts.put(t, rows);
            totalRows += rows;
        }

        // 2단계: 매니페스트 (각 엔트리 SHA-256 + 행 수 + 골격 지문)
        Map<String, String> manifest = new TreeMap<>();
        manifest.put("format.version", FORMAT_VERSION);
        manifest.put("schema.version", global.schemaVersion());
        manifest.put("util.version", global.utilVersion());
        manifest.put("parser.version", global.parserVersion());
        manifest.put("global.config", global.configFingerprint());
        // 종료 상태 — null이면 빈 문자열로 기록
        manifest.put("exit.status", exitStatus == null ? "" : exitStatus);
        // Row counts become table.<name>.rows lines, which checkRowCounts compares after loading;
        // hashes become entry.<name>.sha256 lines, which load checks before any data is deleted.
        for (Map.Entry<String, Long> e : rowCounts.entrySet()) {
            manifest.put("table." + e.getKey() + ".rows", Long.toString(e.getValue()));
        }
        for (Map.Entry<String, byte[]> e : dataEntries.entrySet()) {
            manifest.put("entry." + e.getKey() + ".sha256",
                    FingerprintCalculator.sha256(e.getValue()));
        }

        // 3단계: ZIP 임시 파일에 기록 후 원자적 가시화
        Path dir = cacheFile.toAbsolutePath().getParent();
        // The temp file is created in the target's own directory so the later ATOMIC_MOVE stays
        // within one file store, where an atomic rename is possible.
        Files.createDirectories(dir);
        Path tmp = Files.createTempFile(dir, "tgen-cache", ".tmp");
        try {
            // The streams are closed before verification so the ZIP central directory is complete
            // when the file is read back.
            try (OutputStream fos = Files.newOutputStream(tmp);
                 ZipOutputStream zos = new ZipOutputStream(fos)) {
                // 매니페스트는 첫 번째
                writeEntry(zos, MANIFEST_ENTRY, renderManifest(manifest).getBytes(StandardCharsets.UTF_8));
                for (Map.Entry<String, byte[]> e : dataEntries.entrySet()) {
                    writeEntry(zos, DATA_PREFIX + e.getKey(), e.getValue());
                }
            }
            // 4단계: 다시 읽어 매니페스트 항목 존재 확인
            verifyWritten(tmp);
            // 5단계: 원자적 가시화
            Files.move(tmp, cacheFile,
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | RuntimeException ex) {
            // 실패 — 임시 잔재 제거 후 재throw
            Files.deleteIfExists(tmp);
            // Only I/O and runtime failures reach here; the temp file is removed and the same
            // exception propagates, so an existing cache file is replaced only by a successful
            // move.
            throw ex;
        }
        // Size is measured on the final file after the move; e.g. a dump of three tables with 10,
        // 0 and 5 rows returns {file size, 15}.
        long bytes = Files.size(cacheFile);
        return new long[] { bytes, totalRows };
    }

    private static void writeEntry(ZipOutputStream zos, String name, byte[] content)
            throws IOException {
        ZipEntry e = new ZipEntry(name);
        // Without a fixed time each entry would carry the current clock, and two writes of
        // identical data would differ byte for byte.
        e.setTime(FIXED_ZIP_TIME);
        zos.putNextEntry(e);
        zos.write(content);
        zos.closeEntry();
    }

    /**
     * Reads the whole temp file back through the same reader that load uses, so an archive that
     * cannot be reopened, or that lacks the manifest, fails the write before the move.
     */
    private void verifyWritten(Path file) throws IOException {
        // 매니페스트 엔트리가 존재하는지 1회 확인
        Map<String, byte[]> entries = readEntries(file);
        if (!entries.containsKey(MANIFEST_ENTRY)) {
            throw new IOException("쓴 캐시 파일에 머리 정보가 없다");
        }
        // 본 검증은 디스크 가시화 직전의 보호선. 본격 SHA-256 재계산은 로드 시 수행.
    }

    /** 적재 결과 유형. 캐시 폐기 사유는 코드+메시지 쌍으로 유지한다. */
    static final class LoadOutcome {
        /** 적재 결과 범주. */
        enum Kind {
            /** 정상 적재 — 행 수 일치 + 참조 무결성 위반 0. */
            LOADED,
            /** 캐시 파일 자체가 없음 — 비폐기 분류. */
            EMPTY,
            /** 캐시 폐기 — 사유 코드 기록. */
            DISCARDED
        }
        /**
         * rows is nonzero only for LOADED; reasonCode and message are set only by discarded and
         * are null for the other kinds.
         */
        final Kind kind;
        final String reasonCode;
        final String message;
        final long rows;

        private LoadOutcome(Kind kind, String reasonCode, String message, long rows) {
            this.kind = kind;
            this.reasonCode = reasonCode;
            this.message = message;
            this.rows = rows;
        }

        static LoadOutcome loaded(long rows) { return new LoadOutcome(Kind.LOADED, null, null, rows); }
        static LoadOutcome empty() { return new LoadOutcome(Kind.EMPTY, null, null, 0); }
        static LoadOutcome discarded(String reasonCode, String message) {
            return new LoadOutcome(Kind.DISCARDED, reasonCode, message, 0);
        }
    }

    /**
     * 캐시 파일을 메모리 DB로 적재하고 무결성 검증한다.
     *
     * <p>적재 후 시퀀스를 {@code MAX(id)+1}로 재시작해 충돌을 사전 차단한다.
     * 읽기·적재 실패는 예외 대신 분류 결과({@link LoadOutcome})로 반환한다.
     */
    LoadOutcome load(Path cacheFile, GlobalFingerprint current) {
        // A missing file yields EMPTY rather than DISCARDED, so its absence is reported apart from
        // a rejected cache.
        if (!Files.exists(cacheFile)) {
            return LoadOutcome.empty();
        }
        Map<String, byte[]> entries;
        try {
            entries = readEntries(cacheFile);
        } catch (IOException e) {
            // Any I/O failure while reading the ZIP, such as a truncated or non-ZIP file, maps to
            // STORE-CACHE-CORRUPT, and the cause is dropped.
            return LoadOutcome.discarded("STORE-CACHE-CORRUPT", "캐시 묶음을 열 수 없다");
        }
        byte[] manifestBytes = entries.get(MANIFEST_ENTRY);
        if (manifestBytes == null) {
            return LoadOutcome.discarded("STORE-CACHE-CORRUPT", "머리 정보 항목이 없다");
        }
        Map<String, String> manifest = parseManifest(new String(manifestBytes, StandardCharsets.UTF_8));

        // 1) 스키마·형식·판 일치 — 어느 하나라도 어긋나면 폐기
        GlobalFingerprint stored = storedGlobal(manifest);
        // stored is null when any of the four fingerprint keys is absent, and that case is
        // classified as a version mismatch rather than as corruption.
        if (stored == null
                || !FORMAT_VERSION.equals(manifest.get("format.version"))
                || !current.versionsMatch(stored)) {
            return LoadOutcome.discarded("STORE-CACHE-VERSION-MISMATCH",
                    "스키마·형식·판 불일치");
        }
        //    설정 지문 불일치도 폐기
        if (!current.configMatches(stored)) {
            return LoadOutcome.discarded("STORE-CACHE-CONFIG-CHANGED", "분석 설정 변경");
        }
        // 2) 모든 데이터 엔트리의 SHA-256가 매니페스트와 일치하는지
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            // Only data/ entries are hash-checked; the manifest itself carries no hash. All of
            // these checks run before loadAllTables deletes anything, so a rejected file leaves
            // the current database contents in place.
            if (!e.getKey().startsWith(DATA_PREFIX)) continue;
            String table = e.getKey().substring(DATA_PREFIX.length());
            String expected = manifest.get("entry." + table + ".sha256");
            if (expected == null || !expected.equals(FingerprintCalculator.sha256(e.getValue()))) {
                return LoadOutcome.discarded("STORE-CACHE-CORRUPT",
                        "데이터 항목 해시 불일치: " + table);
            }
        }

        // 3) 적재 + 행 수 + 참조 무결성
        try {
            // From here on, existing rows may already be deleted, so every failure path below
            // calls clearAllData to leave an empty database rather than a partial load.
            long rows = loadAllTables(entries, manifest);
            // 3-a) 테이블별 행 수 일치 — 매니페스트의 기대값과 대조
            String rowcountError = checkRowCounts(manifest);
            if (rowcountError != null) {
                clearAllData();
                return LoadOutcome.discarded("STORE-CACHE-ROWCOUNT-MISMATCH", rowcountError);
            }
            // 3-b) 참조 무결성 위반 0 확인 — 고아 행이 있으면 폐기
            String integrityError = checkIntegrity();
            if (integrityError != null) {
                clearAllData();
                return LoadOutcome.discarded("STORE-CACHE-INTEGRITY", integrityError);
            }
            return LoadOutcome.loaded(rows);
        } catch (SQLException ex) {
            // 적재 중 예외 — 데이터를 비운 뒤 폐기 신호
            try { clearAllData(); } catch (SQLException ignore) { /* best-effort 정리 */ }
            return LoadOutcome.discarded("STORE-CACHE-CORRUPT", "적재 중 오류: " + ex.getMessage());
        }
    }

    /** 전 테이블을 비우고 적재한 뒤 시퀀스를 MAX(id)+1로 재시작하고 커밋한다. */
    private long loadAllTables(Map<String, byte[]> entries, Map<String, String> manifest)
            throws SQLException {
        long total = 0;
        // H2: 참조 무결성 검사를 비활성화 — 적재 도중 외래 PK 순서 일시 위반을 허용한다.
        try (Statement s = conn.createStatement()) {
            // Checking is turned off before deleting so tables can be emptied and refilled in any
            // order, for example a child table whose name sorts before its parent's; the finally
            // block turns it back on even when loading throws.
            s.execute("SET REFERENTIAL_INTEGRITY FALSE");
        }
        try {
            // 기존 데이터를 모두 삭제한다.
            for (String t : tableNames()) {
                try (Statement s = conn.createStatement()) {
                    s.execute("DELETE FROM " + t);
                }
            }
            // Tables are loaded in the sorted name order of the entries, without regard to
            // foreign-key dependencies.
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                if (!e.getKey().startsWith(DATA_PREFIX)) continue;
                String table = e.getKey().substring(DATA_PREFIX.length());
                total += loadTable(table, e.getValue());
            }
            // 시퀀스 재시작 — 적재 후 INSERT 충돌을 사전 차단
            resetIdentities();
            // Deletes, inserts and identity restarts are committed together; if anything throws
            // first, the commit is skipped and the finally block still restores the integrity
            // check.
            conn.commit();
        } finally {
            try (Statement s = conn.createStatement()) {
                s.execute("SET REFERENTIAL_INTEGRITY TRUE");
            }
        }
        return total;
    }

    /**
     * 적재 직후 id 컬럼이 있는 테이블마다 시퀀스를 {@code COALESCE(MAX(id),0)+1}로
     * 재시작한다({@code ALTER TABLE ... ALTER COLUMN id RESTART WITH}).
     * id 컬럼이 없는 테이블은 건너뛴다.
     */
    private void resetIdentities() throws SQLException {
        // Example: for a table holding ids 3, 7 and 41, the query returns 42 and the column
        // restarts at 42; for an empty table, COALESCE turns the NULL maximum into 0 and the
        // restart value is 1.
        for (String t : tableNames()) {
            if (!hasIdColumn(t)) continue;
            long next;
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT COALESCE(MAX(id),0)+1 FROM " + t);
                 ResultSet rs = ps.executeQuery()) {
                // An aggregate query always returns exactly one row, so the result of next() is
                // not checked.
                rs.next();
                next = rs.getLong(1);
            }
            try (Statement s = conn.createStatement()) {
                s.execute("ALTER TABLE " + t + " ALTER COLUMN id RESTART WITH " + next);
            }
        }
    }

    /**
     * Compares against the upper-case name ID, the form INFORMATION_SCHEMA holds for an unquoted
     * id column.
     */
    private boolean hasIdColumn(String table) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS " +
                        "WHERE TABLE_SCHEMA='PUBLIC' AND TABLE_NAME = ? AND COLUMN_NAME = 'ID'")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getLong(1) > 0;
            }
        }
    }

    /** 테이블별 행 수 일치 검증 — 매니페스트의 {@code table.{name}.rows}와 비교. */
    private String checkRowCounts(Map<String, String> manifest) throws SQLException {
        // Iterates the tables of the live schema, not those in the manifest, and returns the first
        // mismatch; a null result means every recorded count matched.
        for (String t : tableNames()) {
            String expected = manifest.get("table." + t + ".rows");
            if (expected == null) continue; // 매니페스트에 기록 없으면 검증 생략
            long actual = tableRowCount(t);
            if (Long.parseLong(expected) != actual) {
                return "행 수 불일치: " + t + " 기대=" + expected + " 실제=" + actual;
            }
        }
        return null;
    }

    /**
     * 성공 검증 — 외래 키 참조 무결성 위반(고아 행) 0 확인.
     *
     * <p>스키마 DDL을 파싱해 모든 외래 키의 참조 대상 행을
     * 명시적으로 확인한다. 고아 행이 1건 이상이면 폐기 대상.
     */
    private String checkIntegrity() throws SQLException {
        // Each parsed foreign key is read as {child table, child column, parent table, parent
        // column}.
        List<String[]> fks;
        try {
            // If the DDL cannot be read, a violation message is returned, so load discards the
            // cache instead of accepting it unverified.
            fks = SchemaForeignKeys.parse(StoreSchema.rawDdl());
        } catch (IOException e) {
            return "스키마 DDL 을 읽지 못해 무결성을 확인할 수 없음: " + e.getMessage();
        }
        for (String[] fk : fks) {
            String childTable = fk[0];
            String childCol = fk[1];
            String parentTable = fk[2];
            String parentCol = fk[3];
            // Child rows with a NULL key are not counted as orphans; a child value 9 with no
            // parent row holding 9 counts 1 and fails the whole check.
            String sql = "SELECT COUNT(*) FROM " + childTable + " c "
                    + "WHERE c." + childCol + " IS NOT NULL "
                    + "AND NOT EXISTS (SELECT 1 FROM " + parentTable + " p "
                    + "WHERE p." + parentCol + " = c." + childCol + ")";
            try (PreparedStatement ps = conn.prepareStatement(sql);
                 ResultSet rs = ps.executeQuery()) {
                rs.next();
                if (rs.getLong(1) > 0) {
                    return "참조 무결성 위반: " + childTable + "." + childCol
                            + " → " + parentTable + "." + parentCol;
                }
            }
        }
        return null;
    }

    /** INFORMATION_SCHEMA에서 {@code PUBLIC} 스키마의 모든 테이블 이름. */
    List<String> tableNames() throws SQLException {
        // Only base tables of PUBLIC, sorted by name; this one list drives dumping, deleting,
        // identity restarts, row-count checks and name validation in loadTable.
        List<String> out = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES "
                        + "WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE' "
                        + "ORDER BY TABLE_NAME");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) out.add(rs.getString(1));
        }
        return out;
    }

    private List<String> columnNames(String table) throws SQLException {
        // Ordinal order becomes the TSV header in dumpTable; loadTable only tests membership,
        // because there the header's own order drives the insert.
        List<String> out = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS "
                        + "WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ? "
                        + "ORDER BY ORDINAL_POSITION")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(rs.getString(1));
            }
        }
        return out;
    }

    private byte[] dumpTable(String table) throws SQLException {
        List<String> cols = columnNames(table);
        StringBuilder sb = new StringBuilder();
        sb.append(String.join("\t", cols)).append('\n');
        // PK(“id”)가 있으면 결정적 순서로, 아니면 원순서
        String order = cols.stream().anyMatch("id"::equalsIgnoreCase) ? " ORDER BY id" : "";
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT " + String.join(", ", cols) + " FROM " + table + order);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                for (int i = 0; i < cols.size(); i++) {
                    if (i > 0) sb.append('\t');
                    // Each value is turned to text by encode: a Boolean becomes TRUE or FALSE, and
                    // everything else uses String.valueOf.
                    Object v = rs.getObject(i + 1);
                    sb.append(encode(v));
                }
                sb.append('\n');
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private long loadTable(String table, byte[] data) throws SQLException {
        String text = new String(data, StandardCharsets.UTF_8);
        // The -1 limit keeps trailing empty strings, so a final newline leaves an empty last
        // element, which the row loop skips.
        String[] lines = text.split("\n", -1);
        // An entry whose header line is empty loads nothing and reports 0 rows.
        if (lines.length == 0 || lines[0].isEmpty()) return 0;
        List<String> cols = List.of(lines[0].split("\t", -1));
        // 파일에서 온 테이블·컬럼 이름은 스키마에 있는 것만 SQL에 쓴다
        if (!tableNames().contains(table)) {
            throw new SQLException("알 수 없는 테이블: " + table);
        }
        if (!columnNames(table).containsAll(cols)) {
            throw new SQLException("알 수 없는 컬럼: " + table);
        }
        // 컬럼별 SQL 타입 — 행 데이터 바인딩에 사용
        int[] sqlTypes = columnSqlTypes(table, cols);
        String placeholders = String.join(",", Collections.nCopies(cols.size(), "?"));
        String sql = "INSERT INTO " + table + "(" + String.join(",", cols) + ") VALUES ("
                + placeholders + ")";
        long rows = 0;
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            // Empty lines are skipped here exactly as countRows skips them, which keeps the
            // inserted count comparable with the manifest count.
            for (int li = 1; li < lines.length; li++) {
                String line = lines[li];
                if (line.isEmpty()) continue;
                String[] cells = line.split("\t", -1);
                for (int c = 0; c < cols.size(); c++) {
                    // A row with fewer cells than header columns gets NULL for the missing
                    // trailing columns; cells beyond the header are ignored.
                    String raw = c < cells.length ? cells[c] : "\\N";
                    bindCell(ps, c + 1, raw, sqlTypes[c]);
                }
                ps.addBatch();
                rows++;
            }
            // All rows of the table go to the database in a single batch on one statement.
            ps.executeBatch();
        }
        return rows;
    }

    /** 컬럼별 SQL 타입 — 빈 조회의 메타데이터에서 대문자 이름으로 찾고, 없으면 VARCHAR. */
    private int[] columnSqlTypes(String table, List<String> cols) throws SQLException {
        Map<String, Integer> byName = new LinkedHashMap<>();
        // The WHERE 1=0 query returns no rows but still carries column metadata; names are
        // upper-cased on both sides so header case does not matter, and a header name that is not
        // found falls back to VARCHAR.
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT * FROM " + table + " WHERE 1=0");
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                byName.put(md.getColumnName(i).toUpperCase(Locale.ROOT), md.getColumnType(i));
            }
        }
        int[] out = new int[cols.size()];
        for (int i = 0; i < cols.size(); i++) {
            out[i] = byName.getOrDefault(cols.get(i).toUpperCase(Locale.ROOT), Types.VARCHAR);
        }
        return out;
    }

    private void bindCell(PreparedStatement ps, int idx, String cell, int sqlType)
            throws SQLException {
        // The exact cell \N decodes to null and is bound as SQL NULL with the column's type.
        String decoded = decode(cell);
        if (decoded == null) {
            ps.setNull(idx, sqlType);
            return;
        }
        // Only integer and boolean types are parsed here; every other type, such as dates or
        // decimals, is bound as a string for the database to convert. A BOOLEAN cell of 1 or true
        // binds true, and any other text binds false.
        switch (sqlType) {
            case Types.BIGINT -> ps.setLong(idx, Long.parseLong(decoded));
            case Types.INTEGER, Types.SMALLINT, Types.TINYINT -> ps.setInt(idx, Integer.parseInt(decoded));
            case Types.BOOLEAN, Types.BIT -> ps.setBoolean(idx, "TRUE".equalsIgnoreCase(decoded) || "1".equals(decoded));
            default -> ps.setString(idx, decoded);
        }
    }

    /**
     * Mirrors the delete phase of loadAllTables with the same integrity toggle and commits an
     * empty database; load calls it after any failure that follows the start of loading.
     */
    void clearAllData() throws SQLException {
        // H2: 참조 무결성 검사를 비활성화한 뒤 DELETE로 비운다.
        try (Statement s = conn.createStatement()) {
            s.execute("SET REFERENTIAL_INTEGRITY FALSE");
        }
        try {
            for (String t : tableNames()) {
                try (Statement s = conn.createStatement()) {
                    s.execute("DELETE FROM " + t);
                }
            }
            conn.commit();
        } finally {
            try (Statement s = conn.createStatement()) {
                s.execute("SET REFERENTIAL_INTEGRITY TRUE");
            }
        }
    }

    private long tableRowCount(String table) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM " + table);
             ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * Counts every non-empty line after the header; e.g. id<TAB>name<LF>1<TAB>a<LF>2<TAB>b<LF>
     * splits into the header, two rows and a trailing empty string, giving 2.
     */
    private static long countRows(byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8);
        String[] lines = text.split("\n", -1);
        long rows = 0;
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].isEmpty()) rows++;
        }
        return rows;
    }

    /**
     * All four keys must be present; any missing one returns null, which load classifies as a
     * version mismatch.
     */
    private GlobalFingerprint storedGlobal(Map<String, String> manifest) {
        String sv = manifest.get("schema.version");
        String uv = manifest.get("util.version");
        String pv = manifest.get("parser.version");
        String cf = manifest.get("global.config");
        if (sv == null || uv == null || pv == null || cf == null) return null;
        return new GlobalFingerprint(sv, uv, pv, cf);
    }

    /**
     * Writes one key=value line per entry in the map's iteration order, each ending with a
     * newline; for the sorted map write passes, identical manifests render identically.
     */
    private static String renderManifest(Map<String, String> manifest) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : manifest.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Splits at the first '=', so a value may itself contain '='; blank lines and lines without
     * '=' are skipped, and a repeated key keeps its last value.
     */
    private static Map<String, String> parseManifest(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String line : text.split("\n", -1)) {
            if (line.isEmpty()) continue;
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            out.put(line.substring(0, eq), line.substring(eq + 1));
        }
        return out;
    }

    /**
     * Reads every entry fully into memory, keyed by name; the TreeMap orders data/ entries by
     * table name, and an entry name that appears twice keeps its last content.
     */
    private static Map<String, byte[]> readEntries(Path file) throws IOException {
        Map<String, byte[]> out = new TreeMap<>();
        try (InputStream in = Files.newInputStream(file);
             ZipInputStream zis = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zis.getNextEntry()) != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = zis.read(buf)) >= 0) bos.write(buf, 0, n);
                out.put(e.getName(), bos.toByteArray());
                zis.closeEntry();
            }
        }
        return out;
    }

    /** TSV 셀 인코딩 — 탭·줄바꿈 등을 백슬래시 이스케이프, null은 \N. */
    private static String encode(Object v) {
        if (v == null) return "\\N";
        String s = (v instanceof Boolean b) ? (b ? "TRUE" : "FALSE") : String.valueOf(v);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\' -> sb.append("\\\\");
                case '\t' -> sb.append("\\t");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reverses encode: escaped backslash, t, n and r map back, any other escaped character is kept
     * without its backslash, and a lone trailing backslash is kept as is.
     */
    private static String decode(String cell) {
        if ("\\N".equals(cell)) return null;
        StringBuilder sb = new StringBuilder(cell.length());
        for (int i = 0; i < cell.length(); i++) {
            char c = cell.charAt(i);
            if (c == '\\' && i + 1 < cell.length()) {
                char n = cell.charAt(++i);
                switch (n) {
                    case '\\' -> sb.append('\\');
                    case 't' -> sb.append('\t');
                    case 'n' -> sb.append('\n');
                    case 'r' -> sb.append('\r');
                    default -> sb.append(n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
