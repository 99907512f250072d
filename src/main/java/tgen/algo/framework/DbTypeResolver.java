/*
 * Determines which DbType a config describes. A non-empty db.type is normalized through the
 * registry and returned as configured, and url and driver are then ignored. An empty db.type
 * triggers detection: every profile's URL prefixes and driver classes are matched against db.url
 * and db.driver, collecting distinct candidate types and the evidence behind them. One candidate
 * gives a detected result, several give Unresolved with WARN and the candidate names, and none
 * gives Unresolved with INFO. The registry is the only state and is only read.
 */
package tgen.algo.framework;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.DbType;
import tgen.domain.framework.DetectionEvidence;
import tgen.domain.framework.Versioned;

/**
 * DbType 해석기.
 *
 * <p>정책:
 * <ul>
 *   <li><b>config.db.type 지정 → 정규화된 DbType, CONFIGURED</b>.</li>
 *   <li><b>미지정 + 근거가 단일 DB를 가리킴 → DETECTED</b>. 근거는 URL 접두어(DbProfile.urlPrefixes)와
 *       driver 클래스 매칭.</li>
 *   <li><b>미지정 + 근거가 여러 DB를 가리킴 → Unresolved</b>(WARN, 후보 목록 포함).</li>
 *   <li><b>미지정 + 근거 없음 → Unresolved</b>(INFO) — 방언 독립 기능은 전부 동작한다.</li>
 * </ul>
 *
 * <p><b>경계</b>: 외부 IO 없음. 잘못된 호출(null)만 IllegalArgumentException.
 */
public final class DbTypeResolver {

    private static final SourceLocation NO_LOC =
            new SourceLocation("", 0, 0, Origin.INFERRED);

    /**
     * Supplies both the normalization and the profile list that detection scans.
     */
    private final DbProfileRegistry registry;

    /** @param registry 별칭 정규화와 URL 접두어·드라이버 매칭에 쓰는 등록부 */
    public DbTypeResolver(DbProfileRegistry registry) {
        if (registry == null) {
            throw new IllegalArgumentException("registry 는 null 일 수 없다");
        }
        this.registry = registry;
    }

    /**
     * config.db로 DbType을 해석한다.
     *
     * @param db 접속 설정(null 불가 — 미지정은 type 빈 문자열로 표현한다)
     * @return db.type 지정 → {@link Outcome.Ok}(Versioned CONFIGURED) / 미지정+단일 근거 → Ok(Versioned DETECTED)
     *         / 미지정+충돌 또는 무근거 → {@link Outcome.Unresolved}
     */
    public Outcome<Versioned<DbType>> resolve(GeneratorConfig.DbConfig db) {
        if (db == null) {
            throw new IllegalArgumentException("db 는 null 일 수 없다");
        }
        // 수동 지정: 별칭 정규화한 타입
        if (!db.type().isEmpty()) {
            // The normalization diagnostics (typo or unsupported) are not carried forward. An
            // unknown type therefore comes back as configured OTHER with no warning in this
            // result.
            DbProfileRegistry.DbNormalization norm = registry.normalize(db.type());
            return new Outcome.Ok<>(Versioned.configured(norm.type()));
        }
        // 미지정: URL 접두어와 드라이버 클래스로 추정
        Set<DbType> candidates = new LinkedHashSet<>();
        List<DetectionEvidence> evidence = new ArrayList<>();
        // The URL is lowercased once and each prefix is lowercased per comparison, making the
        // prefix test case-insensitive.
        String url = db.url().toLowerCase(Locale.ROOT);
        if (!url.isEmpty()) {
            // Every matching prefix adds its own evidence item, while candidates keeps each type
            // only once.
            for (DbProfile p : registry.profiles()) {
                for (String prefix : p.urlPrefixes()) {
                    if (url.startsWith(prefix.toLowerCase(Locale.ROOT))) {
                        candidates.add(p.type());
                        evidence.add(new DetectionEvidence("URL_PREFIX", prefix, "db.url"));
                    }
                }
            }
        }
        // Unlike the URL, the driver class is compared exactly and case-sensitively.
        String driver = db.driver();
        if (!driver.isEmpty()) {
            for (DbProfile p : registry.profiles()) {
                // A profile without a default driver counts as no hit unless a legacy class
                // matches.
                boolean hit = p.defaultDriverClass().map(driver::equals).orElse(false)
                        || p.legacyDriverClasses().contains(driver);
                if (hit) {
                    candidates.add(p.type());
                    evidence.add(new DetectionEvidence("DRIVER_CLASS", driver, "db.driver"));
                }
            }
        }
        // A URL and a driver agreeing on type X leave one candidate with two evidence items. A URL
        // for X and a driver for Y leave two candidates and fall to the conflict branch.
        if (candidates.size() == 1) {
            DbType only = candidates.iterator().next();
            Diagnostic inferred = new Diagnostic(Severity.INFO, ReasonCodes.DB_TYPE_INFERRED,
                    "db.type 을 근거로부터 추정했다: " + only.name().toLowerCase(Locale.ROOT),
                    NO_LOC, "db.type", List.of("DS-27"));
            return new Outcome.Ok<>(Versioned.detected(only, evidence.isEmpty()
                    ? List.of(new DetectionEvidence("INFERENCE", "근거", "db")) : evidence));
        }
        // Candidate order is URL matches in registry order, then driver matches.
        if (candidates.size() > 1) {
            // 근거 충돌 — 후보 목록과 함께 보고한다
            return new Outcome.Unresolved<>(new Diagnostic(Severity.WARN,
                    ReasonCodes.DB_TYPE_CONFLICT,
                    "DB 종류 추정 근거가 서로 다른 DB 를 가리킨다 — db.type 으로 지정하라",
                    NO_LOC, "db.type", List.of("DS-27")),
                    candidateNames(candidates));
        }
        // 근거 없음: 방언 독립 기능은 전부 동작한다
        return new Outcome.Unresolved<>(new Diagnostic(Severity.INFO, ReasonCodes.DB_TYPE_UNKNOWN,
                "DB 종류를 알 수 없다(근거 없음). 방언 독립 기능은 전부 동작한다",
                NO_LOC, "db.type", List.of("IR-22")), List.of());
    }

    /** 추정 후보 DB 이름(DbType 소문자). 입력 순서 보존. */
    private static List<String> candidateNames(Set<DbType> types) {
        // Iterates the LinkedHashSet, so the names keep detection order.
        List<String> names = new ArrayList<>();
        for (DbType t : types) {
            names.add(t.name().toLowerCase(Locale.ROOT));
        }
        return names;
    }
}
