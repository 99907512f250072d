/*
 * Records where a persisted cache was written and its size. path must be non-null, and both bytes
 * and rows must be zero or more.
 */
package tgen.spi;

/**
 * 캐시 저장 결과 — 저장 경로, 바이트 수, 행 수.
 */
public record CachePersistResult(String path, long bytes, long rows) {

    public CachePersistResult {
        if (path == null) {
            throw new IllegalArgumentException("path 는 null 일 수 없다");
        }
        if (bytes < 0 || rows < 0) {
            throw new IllegalArgumentException("bytes·rows 는 음수일 수 없다: bytes=" + bytes + " rows=" + rows);
        }
    }
}
