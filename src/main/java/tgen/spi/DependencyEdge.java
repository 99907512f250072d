/*
 * One edge of a dependency graph: the kind of dependency, the key of its target and a hash of the
 * target's content.
 */
package tgen.spi;

/**
 * 의존 그래프 엣지.
 *
 * @param kind 의존 종류
 * @param targetKey 대상 키(null 금지)
 * @param targetHash 대상의 내용 해시("없음"은 "없음"의 해시)
 */
public record DependencyEdge(DependencyKind kind, String targetKey, String targetHash) {

    public enum DependencyKind {
        TYPE_SIGNATURE,
        SUPERTYPE,
        CONSTANT_VALUE,
        STATEMENT,
        FRAGMENT,
        CP_TYPE,
        WEB_MAPPING
    }

    public DependencyEdge {
        if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
        if (targetKey == null) throw new IllegalArgumentException("targetKey 는 null 일 수 없다");
        // Only null is rejected; an empty key or hash passes.
        if (targetHash == null) throw new IllegalArgumentException("targetHash 는 null 일 수 없다(없음은 \"없음\"의 해시)");
    }
}
