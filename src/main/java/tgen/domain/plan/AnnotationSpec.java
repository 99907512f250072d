/*
 * A proposed annotation use: an annotation type plus named attribute values. Null keys or values
 * are rejected, and the stored map is a read-only copy.
 */
package tgen.domain.plan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import tgen.domain.code.AnnotationValue;
import tgen.domain.code.TypeRef;

/** 어노테이션 사용 제안. 값은 타입별 구조형으로 담긴다. */
public record AnnotationSpec(TypeRef type, Map<String, AnnotationValue> attributes) {
    public AnnotationSpec {
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (attributes == null) throw new IllegalArgumentException("attributes 는 null 일 수 없다(없으면 빈 맵)");
        for (var e : attributes.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                throw new IllegalArgumentException("attributes 에 null 키·값이 있다");
            }
        }
        // LinkedHashMap keeps attributes in the order the caller supplied them, and the
        // unmodifiable wrapper stops later writes through the record.
        attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
    }
}
