/*
 * Implementation kinds; OTHER covers unlisted ones and is paired with a label.
 */
package tgen.domain.framework;

/** 세션/캐시 구현 종류. */
public enum SessionCacheKind {
    REDIS, MEMCACHED, HAZELCAST, EHCACHE, JDBC, OTHER
}
