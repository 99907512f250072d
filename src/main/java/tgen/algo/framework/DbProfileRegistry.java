/*
 * Indexes a fixed list of DbProfile instances and maps a raw db.type string to one of them. The
 * constructor copies the list, finds the OTHER profile and rejects overlapping aliases or URL
 * prefixes, so a scan in list order can hit at most one profile. normalize compares the trimmed,
 * lowercased input with each non-OTHER type name and then with its aliases. Anything unmatched
 * falls back to the OTHER profile plus a WARN diagnostic. profileFor and other give direct lookup
 * to callers that already hold a DbType.
 */
package tgen.algo.framework;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.framework.DbType;

/**
 * 등록된 {@link DbProfile}의 불변 색인.
 *
 * <p><b>역할</b>:
 * <ul>
 *   <li>raw db.type 문자열을 DbType 이름·별칭으로 정규화 — 알려진 DB면 해당 프로파일, 미등록은
 *       <b>OTHER 프로파일 + WARN 진단</b>. 오타(infomix)는 WARN으로 보고한다.</li>
 *   <li>DbType → 프로파일 조회.</li>
 * </ul>
 *
 * <p><b>경계</b>: 생성자에서 별칭·URL 접두어의 프로파일 간 겹침을 차단한다(모호한 정규화 거부).
 * 외부 IO 없음.
 */
public final class DbProfileRegistry {

    private static final SourceLocation NO_LOC =
            new SourceLocation("", 0, 0, Origin.INFERRED);

    /**
     * Immutable copy made in the constructor. Its order is the scan order for normalize and
     * profileFor.
     */
    private final List<DbProfile> profiles;
    /**
     * If several OTHER profiles are listed, the first one is kept.
     */
    private final DbProfile other; // DbType.OTHER 프로파일 — 생성자 필수 포함 검사로 non-null 보장

    /**
     * @param profiles 등록할 프로파일. DbType.OTHER 포함 필수. null·빈 목록·null 원소·OTHER 누락은
     *                 {@link IllegalArgumentException}, 별칭·URL 접두어 겹침은 {@link IllegalStateException}
     */
    public DbProfileRegistry(List<DbProfile> profiles) {
        // Null elements are checked before List.copyOf because copyOf would throw
        // NullPointerException rather than the documented IllegalArgumentException.
        if (profiles == null || profiles.isEmpty()) {
            throw new IllegalArgumentException("profiles 는 null·빈 목록일 수 없다");
        }
        for (DbProfile p : profiles) {
            if (p == null) {
                throw new IllegalArgumentException("profiles 에 null 원소가 있다");
            }
        }
        // Copying detaches the index from the caller's list, so later changes by the caller cannot
        // alter lookups.
        this.profiles = List.copyOf(profiles);
        this.other = findOther(this.profiles);
        // Runs after the OTHER search, so a list that lacks OTHER and also overlaps fails with
        // IllegalArgumentException first.
        checkNoOverlap(this.profiles);
    }

    /** 표준 프로파일을 등록한 등록부. */
    public static DbProfileRegistry standard() {
        // Any inconsistency in the standard list surfaces here as a constructor exception.
        return new DbProfileRegistry(StandardDbProfiles.standard());
    }

    /**
     * raw db.type 문자열을 DbType 으로 정규화한다.
     * DbType 이름 또는 별칭 일치(소문자 trim)면 해당 DbType. 오타 'infomix'는 해당 프로파일로 수용하되
     * WARN 진단을 붙인다. 미등록은 OTHER + WARN + OTHER 프로파일.
     *
     * @param rawType config 의 원문(null·빈 문자열 불가 — 미지정은 DbTypeResolver 소관)
     */
    public DbNormalization normalize(String rawType) {
        // Both null and blank input are rejected, so an unset type must be filtered out before
        // this call.
        if (rawType == null) {
            throw new IllegalArgumentException("rawType 은 null 일 수 없다(미지정은 DbTypeResolver 가 다룬다)");
        }
        // For example, " MySQL " becomes "mysql".
        String v = rawType.trim().toLowerCase(Locale.ROOT);
        if (v.isEmpty()) {
            throw new IllegalArgumentException("rawType 은 빈 문자열일 수 없다");
        }
        // OTHER is skipped entirely, so the input "other" does not match OTHER's name or aliases
        // and ends in the unsupported WARN.
        for (DbProfile p : profiles) {
            if (p.type() == DbType.OTHER) {
                continue;
            }
            String canonical = p.type().name().toLowerCase(Locale.ROOT);
            // A match on the canonical type name carries no diagnostics.
            if (v.equals(canonical)) {
                return new DbNormalization(p.type(), p, List.of());
            }
            // Aliases are compared exactly against the lowercased input, so only aliases stored in
            // lowercase can match.
            if (p.aliases().contains(v)) {
                List<Diagnostic> diags = new ArrayList<>();
                // Only this one alias produces a diagnostic. Every other alias normalizes
                // silently.
                if ("infomix".equals(v)) { // 알려진 오타 보고
                    diags.add(new Diagnostic(Severity.WARN, ReasonCodes.CFG_VALUE_ALIAS_TYPO,
                            "db.type='infomix' 는 'informix' 의 오타로 보아 Informix 로 수용한다",
                            NO_LOC, "db.type", List.of("DS-27")));
                }
                return new DbNormalization(p.type(), p, diags);
            }
        }
        // The message echoes the raw input as given, untrimmed and with its original case.
        Diagnostic unsupported = new Diagnostic(Severity.WARN, ReasonCodes.DB_TYPE_UNSUPPORTED,
                "미지원 DB '" + rawType + "' — 방언 독립 기능만 동작한다. db.databaseId 로 databaseId 를,"
                        + " db.driver·db.url 로 접속 정보를 직접 지정할 수 있다.",
                NO_LOC, "db.type", List.of("R20-1", "DS-27"));
        // Returning the registered OTHER profile means callers always get a non-null profile.
        return new DbNormalization(DbType.OTHER, other, List.of(unsupported));
    }

    /** DbType → 프로파일. 부재면 Optional.empty. */
    public Optional<DbProfile> profileFor(DbType type) {
        // Unlike normalize, this includes OTHER, and the first profile with the requested type
        // wins.
        for (DbProfile p : profiles) {
            if (p.type() == type) {
                return Optional.of(p);
            }
        }
        return Optional.empty();
    }

    /** DbType.OTHER(미지정) 프로파일. */
    public DbProfile other() {
        return other;
    }

    /** 불변 전체 목록. */
    public List<DbProfile> profiles() {
        return profiles;
    }

    private static DbProfile findOther(List<DbProfile> profiles) {
        for (DbProfile p : profiles) {
            if (p.type() == DbType.OTHER) {
                return p;
            }
        }
        // OTHER 는 미등록 DB 정규화의 필수 전제 — 누락은 등록부 조립 오류다
        throw new IllegalArgumentException("OTHER 프로파일이 등록부에 있어야 한다");
    }

    /**
     * Checks aliases and URL prefixes in two separate sets, so an alias may equal a prefix without
     * conflict.
     */
    private static void checkNoOverlap(List<DbProfile> profiles) {
        Set<String> aliases = new HashSet<>();
        Set<String> prefixes = new HashSet<>();
        for (DbProfile p : profiles) {
            // DbType 이름을 별칭으로 예약해 다른 프로파일의 별칭과 겹치지 못하게 한다
            if (p.type() != DbType.OTHER) {
                // The type name is added before the profile's own aliases, so listing its own type
                // name as an alias is also rejected.
                aliases.add(p.type().name().toLowerCase(Locale.ROOT));
            }
            for (String a : p.aliases()) {
                // Lowercased before insertion, so "MySQL" in one profile and "mysql" in another
                // collide. A duplicate inside one profile is rejected too.
                if (!aliases.add(a.toLowerCase(Locale.ROOT))) {
                    throw new IllegalStateException("별칭이 프로파일 사이에 겹친다: " + a);
                }
            }
            for (String pre : p.urlPrefixes()) {
                // Only identical prefixes collide. A prefix that merely starts with another is
                // accepted, and both can then match one URL during detection.
                if (!prefixes.add(pre.toLowerCase(Locale.ROOT))) {
                    throw new IllegalStateException("URL 접두사가 프로파일 사이에 겹친다: " + pre);
                }
            }
        }
    }

    /**
     * db.type 정규화 결과.
     *
     * @param type DbType(미등록은 OTHER)
     * @param profile 해당 프로파일(OTHER 포함, non-null)
     * @param diagnostics 정규화 진단(오타 WARN/미등록 WARN). 불변(List.copyOf)
     */
    public record DbNormalization(DbType type, DbProfile profile, List<Diagnostic> diagnostics) {

        /**
         * List.copyOf freezes the diagnostics and rejects null elements.
         */
        public DbNormalization {
            if (type == null || profile == null || diagnostics == null) {
                throw new IllegalArgumentException("type·profile·diagnostics 는 null 일 수 없다");
            }
            diagnostics = List.copyOf(diagnostics);
        }
    }
}
