/*
 * Bundles the cache settings and checks them on construction: mode, dir, fingerprint and storeMode
 * must be non-null, and auditPercent must lie in 0..100 inclusive. tempDir is not checked.
 */
package tgen.spi;

import java.nio.file.Path;

/**
 * 캐시 설정.
 */
public record CacheConfig(
    CacheMode mode, Path dir, FingerprintMode fingerprint, int auditPercent, StoreMode storeMode, Path tempDir) {

    /**
     * {@link #USE}: 읽기+쓰기. {@link #REBUILD}: 쓰기만. {@link #READONLY}: 읽기만. {@link #OFF}: 완전 비활성.
     */
    public enum CacheMode {
        USE,
        REBUILD,
        READONLY,
        OFF
    }

    /** 유닛 지문 방식 — 내용 해시 또는 빠른 지문. */
    public enum FingerprintMode {
        CONTENT,
        FAST
    }

    /** 저장 구현 — 메모리 또는 파일. */
    public enum StoreMode {
        MEMORY,
        FILE
    }

    public CacheConfig {
        if (mode == null) {
            throw new IllegalArgumentException("mode 는 null 일 수 없다");
        }
        if (dir == null) {
            throw new IllegalArgumentException("dir 는 null 일 수 없다");
        }
        if (fingerprint == null) {
            throw new IllegalArgumentException("fingerprint 는 null 일 수 없다");
        }
        if (storeMode == null) {
            throw new IllegalArgumentException("storeMode 는 null 일 수 없다");
        }
        if (auditPercent < 0 || auditPercent > 100) {
            throw new IllegalArgumentException("auditPercent 는 0~100 이어야 한다: " + auditPercent);
        }
    }

    public boolean readsCache() {
        // True for USE and READONLY, so REBUILD and OFF never read existing cache data.
        return mode == CacheMode.USE || mode == CacheMode.READONLY;
    }

    public boolean writesCache() {
        // True for USE and REBUILD, which leaves OFF as the only mode that neither reads nor
        // writes.
        return mode == CacheMode.USE || mode == CacheMode.REBUILD;
    }
}
