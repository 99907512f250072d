/*
 * Holds the raw facts SessionCacheDetector reads, as immutable copies of the given sets and map
 * plus a flag saying whether the classpath index was complete. The compact constructor null-checks
 * each collection through nn and nnm before copying, so an absent fact must be passed as an empty
 * collection; empty builds such a snapshot directly.
 */
package tgen.algo.framework;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 세션·캐시 서버 탐지 입력 — 원시 사실만 담는다.
 *
 * <p>생성자에서 null 을 거부하고 방어적으로 복사한다. 부재는 빈 집합·빈 맵으로 표현한다.
 *
 * @param presentMarkerClasses 표지 클래스 중 클래스패스에서 발견된 FQCN 집합
 * @param sourceAnnotations 소스에서 관측된 애너테이션 단순명 집합(예 {@code "EnableRedisHttpSession"})
 * @param injectedTypes 주입 대상의 선언 타입 FQCN 집합
 * @param bootConfigKeys Boot 설정 키→값 맵(예 {@code spring.session.store-type=redis})
 * @param classpathComplete 클래스패스 색인이 완결되었는가. {@code false}면 부재를
 *        '없음'으로 단정하지 않는다
 */
public record SessionCacheFacts(
        Set<String> presentMarkerClasses,
        Set<String> sourceAnnotations,
        Set<String> injectedTypes,
        Map<String, String> bootConfigKeys,
        boolean classpathComplete) {

    public SessionCacheFacts {
        // Set.copyOf and Map.copyOf also throw NullPointerException if any element, key or value
        // is null.
        presentMarkerClasses = Set.copyOf(nn(presentMarkerClasses, "presentMarkerClasses"));
        sourceAnnotations = Set.copyOf(nn(sourceAnnotations, "sourceAnnotations"));
        injectedTypes = Set.copyOf(nn(injectedTypes, "injectedTypes"));
        bootConfigKeys = Map.copyOf(nnm(bootConfigKeys, "bootConfigKeys"));
    }

    private static <T> Set<T> nn(final Set<T> s, final String name) {
        if (s == null) {
            throw new IllegalArgumentException(name + " 는 null 일 수 없다(없으면 빈 집합)");
        }
        return s;
    }

    private static <K, V> Map<K, V> nnm(final Map<K, V> m, final String name) {
        if (m == null) {
            throw new IllegalArgumentException(name + " 는 null 일 수 없다(없으면 빈 맵)");
        }
        return m;
    }

    /** 모든 집합·맵이 빈 사실. 클래스패스 완결 여부만 지정한다. */
    public static SessionCacheFacts empty(final boolean classpathComplete) {
        return new SessionCacheFacts(Set.of(), Set.of(), Set.of(), Map.of(), classpathComplete);
    }

    /**
     * Boot 설정 키 중 {@code prefix} 와 같거나 그 접두로 시작하는 키가 있는지 — {@code spring.redis.host} 처럼
     * 구체 키여도 {@code spring.redis} 접두로 잡히도록 매칭한다.
     */
    public boolean hasBootKeyPrefix(final String prefix) {
        // Scans a copy of the key set and returns true at the first matching key.
        for (final String key : List.copyOf(bootConfigKeys.keySet())) {
            // A prefix without a trailing dot gets one appended, so 'spring.redis' matches
            // 'spring.redis' and 'spring.redis.host' but not 'spring.redisson.x'.
            if (key.equals(prefix) || key.startsWith(prefix.endsWith(".") ? prefix : prefix + ".")) {
                return true;
            }
        }
        return false;
    }
}
