/*
 * Describes one path item of a configuration key before it is examined on disk. ResolvedPath later
 * refers back to it as its origin.
 */
package tgen.domain.config;

/** 설정에서 식별한 경로 한 원소.
 *
 * <p>rawText는 원본 텍스트, {@code absolutePattern}은 절대화된 패턴(비어 있을 수 없음)이다.
 * key 안 itemIndex(1부터)로 등장 순서를 보존한다. */
public record PathSpec(String key, int itemIndex, String rawText,
                       String absolutePattern, PathShape shape, ConfigKeySpec.PathRole role) {
    public PathSpec {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("key 는 비어 있을 수 없다");
        // Numbering starts at 1, so a key's first item has index 1 and 0 is rejected.
        if (itemIndex < 1) throw new IllegalArgumentException("itemIndex 는 1 이상이어야 한다: " + itemIndex);
        // rawText may be empty, unlike absolutePattern, which must hold at least one character.
        if (rawText == null) throw new IllegalArgumentException("rawText 는 null 일 수 없다: " + key);
        if (absolutePattern == null || absolutePattern.isEmpty())
            throw new IllegalArgumentException("absolutePattern 은 비어 있을 수 없다: " + key);
        if (shape == null) throw new IllegalArgumentException("shape 는 null 일 수 없다: " + key);
        if (role == null) throw new IllegalArgumentException("role 은 null 일 수 없다: " + key);
    }
}
