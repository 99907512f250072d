/*
 * Pairs a session or cache kind with its label. Both are required, and the label must be non-empty
 * even when the kind is OTHER.
 */
package tgen.domain.framework;

/**
 * 세션/캐시 구현. label 은 감지된 구현을 가리키는 이름이다.
 */
public record SessionCacheProfile(SessionCacheKind kind, String label) {

    public SessionCacheProfile(SessionCacheKind kind, String label) {
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (label == null || label.isEmpty()) {
            throw new IllegalArgumentException("label 은 null·빈 문자열일 수 없다");
        }
        this.kind = kind;
        this.label = label;
    }
}
