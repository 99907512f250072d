/*
 * Represents one applied annotation as its type plus a map from attribute name to value. The
 * constructor rejects a null type, map, key or value and stores an unmodifiable copy in the
 * caller's attribute order.
 */
package tgen.domain.code;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 한 어노테이션 사용 — 그 어노테이션 타입과 적용된 속성값.
 * 빈 attributes는 "속성 없이 붙음"을 뜻한다.
 *
 * @param type       어노테이션 타입(null 아님)
 * @param attributes 속성명 → 값(null 아님, 키·값 모두 null 불가, 빈 맵 가능)
 */
public record AnnotationUse(TypeRef type, Map<String, AnnotationValue> attributes) {

    public AnnotationUse {
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (attributes == null) throw new IllegalArgumentException("attributes 는 null 일 수 없다(없으면 빈 맵)");
        LinkedHashMap<String, AnnotationValue> copy = new LinkedHashMap<>();
        for (var e : attributes.entrySet()) {
            if (e.getKey() == null) throw new IllegalArgumentException("attributes 에 null 키가 있다");
            // The message names the key so the failing attribute can be found; an empty map is
            // valid and means the annotation carries no attributes.
            if (e.getValue() == null) throw new IllegalArgumentException(
                    "attributes 의 값이 null 이다: 키=" + e.getKey());
            copy.put(e.getKey(), e.getValue());
        }
        attributes = Collections.unmodifiableMap(copy);
    }
}
