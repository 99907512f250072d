/*
 * Holds a non-empty path plus bytes; the array is cloned on construction and on every content()
 * call, so no holder shares the stored array.
 */
package tgen.spi;

/**
 * SQL 맵 리소스 한 개 — 경로와 바이트 내용.
 */
public record SqlResource(String path, byte[] content) {

    public SqlResource {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("path 는 비어 있을 수 없다");
        if (content == null) throw new IllegalArgumentException("content 는 null 일 수 없다(없으면 빈 배열)");
        content = content.clone();
    }

    /** 바이트의 방어 복사. */
    @Override
    public byte[] content() {
        return content.clone();
    }
}
