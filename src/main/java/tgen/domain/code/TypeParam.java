/*
 * Declared type parameter with its bounds. An unbounded parameter uses an empty list, and the list
 * is checked for nulls and then copied so the record cannot change afterwards.
 */
package tgen.domain.code;

import java.util.List;

/**
 * 타입 매개변수 한 개와 그 한정(bounds).
 */
public record TypeParam(String name, List<TypeRef> bounds) {
    public TypeParam {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 비어 있을 수 없다");
        if (bounds == null) throw new IllegalArgumentException("bounds 는 null 일 수 없다(없으면 빈 목록)");
        for (TypeRef b : bounds) {
            if (b == null) throw new IllegalArgumentException("bounds 에 null 원소가 있다");
        }
        bounds = List.copyOf(bounds);
    }
}
