/*
 * Size and content hash of one unit; the hash must be non-empty and size at least zero, so size -1
 * throws.
 */
package tgen.spi;

/**
 * 단위 하나의 내용 지문.
 *
 * @param size 내용 크기
 * @param contentHash 내용 해시
 */
public record UnitFingerprint(long size, String contentHash) {

    public UnitFingerprint {
        if (contentHash == null || contentHash.isEmpty())
            throw new IllegalArgumentException("contentHash 는 비어 있을 수 없다");
        if (size < 0) throw new IllegalArgumentException("size 는 음수일 수 없다: " + size);
    }
}
