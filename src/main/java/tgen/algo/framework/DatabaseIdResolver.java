/*
 * Chooses a databaseId for the configured database. An explicit db.databaseId wins outright.
 * Otherwise each providerProperties key, taken as a product name, is compared with the profile's
 * productNamePatterns by a case-insensitive substring test in both directions, and the mapped
 * values are collected. Exactly one distinct value is returned as Ok. Zero or several values give
 * Unresolved with a diagnostic whose severity depends on whether the profile is the OTHER type.
 * The class keeps no per-call state, so one instance can be reused.
 */
package tgen.algo.framework;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.DbType;

/**
 * databaseId 자동 결정.
 *
 * <p>근거 R20-4: db.databaseId(config)가 있으면 최우선, 없으면
 * providerProperties 항목을 DbProfile.productNamePatterns 로 매칭 — 단일 variant 면 그것, 다중/미매칭이면
 * <b>미확정(Unresolved)</b> — 첫 variant/빈값을 임의로 채택하지 않는다.
 *
 * <p>자동 결정 불가는 {@link Severity#WARN}으로 보고한다.
 * db.type 미지정(OTHER)으로 전체 변형을 분석한 경우는 {@link Severity#INFO}로 보고한다.
 *
 * <p><b>경계</b>: 외부 IO 없음. null 인자만 {@link IllegalArgumentException}.
 */
public final class DatabaseIdResolver {

    /**
     * Empty location with inferred origin, shared by every diagnostic here because the databaseId
     * decision has no source position.
     */
    private static final SourceLocation NO_LOC =
            new SourceLocation("", 0, 0, Origin.INFERRED);

    /**
     * @param db config.db (databaseId 보유)
     * @param profile 확정된 DbType 의 프로파일(productNamePatterns 사용)
     * @param providerProperties productName → databaseId 매핑. null 불가, 비면 미확정
     * @return 결정된 databaseId, 또는 자동 결정 불가(Unresolved + 진단)
     */
    public Outcome<String> resolve(GeneratorConfig.DbConfig db,
                                   DbProfile profile,
                                   Map<String, String> providerProperties) {
        if (db == null || profile == null || providerProperties == null) {
            throw new IllegalArgumentException("인자는 null 일 수 없다");
        }
        // Only an empty string counts as unset, so any other configured value is returned
        // unchanged and the patterns are never consulted.
        if (!db.databaseId().isEmpty()) {
            return new Outcome.Ok<>(db.databaseId()); // config 최우선
        }
        // productName 패턴 매칭 — 양방향 contains(소문자) 로 부분문자열을 흡수
        Set<String> matched = new LinkedHashSet<>();
        // matched is a LinkedHashSet, so the same databaseId reached from several product names
        // counts once. For example, "MySQL" and "MySQL Community" both mapped to "mysql" give size
        // 1 and resolve.
        for (Map.Entry<String, String> e : providerProperties.entrySet()) {
            // A null key becomes empty, which contains() never matches, so its value is skipped.
            String productName = e.getKey() == null ? "" : e.getKey();
            for (String pattern : profile.productNamePatterns()) {
                // Both directions are tested, so a key longer than the pattern matches, and so
                // does a shorter key. For example, key "SQL" matches pattern "mysql" through the
                // reverse test.
                if (contains(productName, pattern) || contains(pattern, productName)) {
                    matched.add(e.getValue());
                    // The value is already added, so further patterns for the same entry could add
                    // nothing.
                    break;
                }
            }
        }
        // Two different matched values are ambiguous and fall through to Unresolved, the same as
        // no match at all.
        if (matched.size() == 1) {
            return new Outcome.Ok<>(matched.iterator().next()); // 단일 variant → 자동 채택
        }
        // 다중(모호) 또는 0건 = 미확정 — 임의값 채택 금지. db.type 미지정(OTHER)이면 INFO
        boolean unknownDbType = profile.type() == DbType.OTHER;
        // For OTHER this is INFO with the all-variants code. Otherwise it is WARN with the
        // unresolved code and a message naming the lowercase type. Both point the user at
        // db.databaseId.
        Diagnostic why = new Diagnostic(
                unknownDbType ? Severity.INFO : Severity.WARN,
                unknownDbType ? ReasonCodes.DB_DATABASEID_ALL_VARIANTS
                              : ReasonCodes.DB_DATABASEID_UNRESOLVED,
                unknownDbType
                        ? "db.type 미지정 — databaseId 전 변형을 분석한다"
                        : "db.type=" + profile.type().name().toLowerCase(Locale.ROOT)
                                + " 에 대응하는 databaseId 별칭을 알 수 없다. db.databaseId 로 지정하라."
                                + " 전 변형을 분석했다",
                NO_LOC, "db.databaseId", List.of("R20-4"));
        // No candidate list is attached, even when several values matched.
        return new Outcome.Unresolved<>(why, List.of());
    }

    /**
     * An empty argument on either side never matches. Lowercasing with Locale.ROOT keeps results
     * independent of the default locale.
     */
    private static boolean contains(String a, String b) {
        return !a.isEmpty() && !b.isEmpty()
                && a.toLowerCase(Locale.ROOT).contains(b.toLowerCase(Locale.ROOT));
    }
}
