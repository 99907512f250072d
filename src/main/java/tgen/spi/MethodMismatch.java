/*
 * Describes one method found on only one side of a source-versus-class comparison; the compact
 * constructor rejects a null owner, descriptor or side and an empty name.
 */
package tgen.spi;

import tgen.domain.common.QualifiedName;

/**
 * 소스와 클래스가 어긋난 <em>메서드 한 개</em>.
 *
 * @param owner 메서드를 가진 타입
 * @param name 메서드 이름
 * @param descriptor 서술자(없으면 빈 문자열)
 * @param side 어느 쪽에만 있는가
 */
public record MethodMismatch(QualifiedName owner, String name, String descriptor, Side side) {

    public enum Side {
        /** 소스에는 있으나 클래스에는 없다. */
        SOURCE_ONLY,
        /** 클래스에는 있으나 소스에는 없다. */
        CLASS_ONLY
    }

    public MethodMismatch {
        if (owner == null) throw new IllegalArgumentException("owner 는 null 일 수 없다");
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 비어 있을 수 없다");
        // An empty descriptor is accepted for the absent case; only null is refused.
        if (descriptor == null) throw new IllegalArgumentException("descriptor 는 null 일 수 없다(없으면 \"\")");
        if (side == null) throw new IllegalArgumentException("side 는 null 일 수 없다");
    }
}
