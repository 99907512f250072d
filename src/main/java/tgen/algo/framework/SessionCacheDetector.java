/*
 * Decides which session or cache server an application uses from a SessionCacheFacts snapshot,
 * comparing only class names as strings so none of the detected libraries has to be on the compile
 * classpath. detect checks Redis first and gathers every Redis signal it finds as evidence; only
 * if there are none does it walk the other markers in list order and stop at the first hit. With
 * no signal at all the answer depends on the classpath flag: NotFound when the index was complete,
 * Unresolved with an informational diagnostic when it was not. The class holds no mutable state.
 */
package tgen.algo.framework;

import java.util.ArrayList;
import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.framework.DetectionEvidence;
import tgen.domain.framework.SessionCacheKind;
import tgen.domain.framework.SessionCacheProfile;
import tgen.domain.framework.Versioned;

/**
 * 세션·캐시 서버 탐지기.
 *
 * <p>탐지 대상 클래스는 모두 문자열 상수로만 다뤄(표지 클래스·주입 타입 문자열 비교)
 * 컴파일 클래스패스에 Redis·Memcached·Hazelcast·Ehcache 가 없어도 동작한다.
 *
 * <p>신호 우선순위: Redis &gt; Memcached/Hazelcast/Ehcache &gt; JDBC.
 * 신호가 전혀 없고 클래스패스 분석이 완결된 경우 {@link Outcome.NotFound} 를,
 * 클래스패스 색인이 불완전하면 {@link Outcome.Unresolved}(FW_COMPAT_NOT_EVALUATED)를
 * 돌려준다(부재를 '없음'으로 단정하지 않음).
 */
public final class SessionCacheDetector {

    // ── Redis (명시 신호) ───────────
    private static final List<String> REDIS_MARKERS = List.of(
            "org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession",
            "org.springframework.data.redis.core.RedisTemplate",
            "org.springframework.data.redis.core.StringRedisTemplate",
            "redis.clients.jedis.Jedis",
            "io.lettuce.core.RedisClient");

    /**
     * Compared with simple annotation names, so the source facts must hold names without package
     * or '@'.
     */
    private static final List<String> REDIS_ANNOTATIONS = List.of("EnableRedisHttpSession");

    // ── Memcached / Hazelcast / Ehcache / JDBC 세션 ──────────────────
    private static final List<Marker> OTHER_MARKERS = List.of(
            new Marker("net.spy.memcached.MemcachedClient", SessionCacheKind.MEMCACHED, "Memcached"),
            new Marker("com.hazelcast.core.HazelcastInstance", SessionCacheKind.HAZELCAST, "Hazelcast"),
            new Marker("org.ehcache.CacheManager", SessionCacheKind.EHCACHE, "Ehcache"),
            new Marker("net.sf.ehcache.CacheManager", SessionCacheKind.EHCACHE, "Ehcache"),
            new Marker("org.springframework.session.jdbc.JdbcIndexedSessionRepository",
                    SessionCacheKind.JDBC, "JDBC Session"));

    /** {@code facts} 로부터 세션·캐시 서버 방식을 결정적으로 탐지한다. */
    public Outcome<Versioned<SessionCacheProfile>> detect(final SessionCacheFacts facts) {
        if (facts == null) {
            throw new IllegalArgumentException("facts 는 null 일 수 없다");
        }

        // 1) Redis — 가장 강한 명시 신호
        final List<DetectionEvidence> redis = new ArrayList<>();
        // Whitespace is trimmed and case ignored, so ' Redis ' counts; any other store type adds
        // nothing here and does not stop the checks below.
        final String storeType = facts.bootConfigKeys().get("spring.session.store-type");
        if (storeType != null && storeType.trim().equalsIgnoreCase("redis")) {
            redis.add(new DetectionEvidence("boot-config",
                    "spring.session.store-type=redis", "application.*"));
        }
        // Prefix match through hasBootKeyPrefix, so a concrete key such as spring.redis.host is
        // enough to count.
        if (facts.hasBootKeyPrefix("spring.redis")) {
            redis.add(new DetectionEvidence("boot-config", "spring.redis.* (옛 접두)",
                    "application.*"));
        }
        if (facts.hasBootKeyPrefix("spring.data.redis")) {
            redis.add(new DetectionEvidence("boot-config", "spring.data.redis.* (새 접두)",
                    "application.*"));
        }
        // A marker counts when it is on the classpath or used as an injected type; each marker
        // adds at most one evidence entry even when both hold.
        for (final String marker : REDIS_MARKERS) {
            if (facts.presentMarkerClasses().contains(marker)
                    || facts.injectedTypes().contains(marker)) {
                redis.add(new DetectionEvidence("marker-class", marker, "classpath/source"));
            }
        }
        for (final String ann : REDIS_ANNOTATIONS) {
            if (facts.sourceAnnotations().contains(ann)) {
                redis.add(new DetectionEvidence("annotation", "@" + ann, "source"));
            }
        }
        // Any Redis signal wins outright, so a project with Redis config and a Hazelcast marker is
        // reported as Redis.
        if (!redis.isEmpty()) {
            return new Outcome.Ok<>(Versioned.detected(
                    new SessionCacheProfile(SessionCacheKind.REDIS, "Redis"), redis));
        }

        // 2) Memcached / Hazelcast / Ehcache / JDBC — 첫 일치만 채택
        for (final Marker m : OTHER_MARKERS) {
            // List order settles ties: with both Memcached and Ehcache present only Memcached is
            // reported, with a single evidence entry.
            if (facts.presentMarkerClasses().contains(m.className())
                    || facts.injectedTypes().contains(m.className())) {
                final List<DetectionEvidence> ev = List.of(
                        new DetectionEvidence("marker-class", m.className(), "classpath/source"));
                return new Outcome.Ok<>(Versioned.detected(
                        new SessionCacheProfile(m.kind(), m.product()), ev));
            }
        }

        // 3) 부재 — 클래스패스 분석 완결 여부에 따라 부재 증명 vs 판정 불가
        if (facts.classpathComplete()) {
            // The second argument names the four kinds of signal that were searched without a hit.
            return new Outcome.NotFound<>("세션·캐시 서버", List.of(
                    "클래스패스 표지 클래스", "소스 애너테이션", "주입 타입", "Boot 설정 키"));
        }
        // The location has an empty path, zero line and column and Origin.INFERRED, since the
        // conclusion comes from no single source position.
        final Diagnostic why = new Diagnostic(Severity.INFO,
                ReasonCodes.FW_COMPAT_NOT_EVALUATED,
                "클래스패스 색인이 완결되지 않아 세션·캐시 서버 사용 여부를 단정할 수 없다",
                new SourceLocation("", 0, 0, Origin.INFERRED), "session.cache", List.of());
        return new Outcome.Unresolved<>(why, List.of());
    }

    /**
     * Ties a marker class name to the kind and product label reported when it matches.
     */
    private record Marker(String className, SessionCacheKind kind, String product) {}
}
