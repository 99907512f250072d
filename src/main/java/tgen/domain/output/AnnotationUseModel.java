/*
 * Holds one annotation usage as a type reference plus a map from member name to value expression,
 * validated and frozen at construction.
 */
package tgen.domain.output;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import tgen.domain.code.TypeRef;

/**
 * IR 어노테이션 사용 한 건 — {@code (type, attributes)}.
 *
 * @param type       어노테이션 타입 참조 (non-null)
 * @param attributes 멤버 이름 → 값 식. 없으면 빈 맵. {@code null} 금지. 순서는 출력 안정성을 위해
 *                   {@link LinkedHashMap} 순서를 보존한다.
 */
public record AnnotationUseModel(TypeRef type, Map<String, Expr> attributes) {

    public AnnotationUseModel {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        if (attributes == null) {
            throw new IllegalArgumentException("attributes 는 null 일 수 없다(없으면 빈 맵)");
        }
        // 맵 원소 전수 null 가드 + 방어적 복사(insertion-order 보존) 후 불변 래핑.
        LinkedHashMap<String, Expr> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Expr> e : attributes.entrySet()) {
            if (e.getKey() == null) {
                throw new IllegalArgumentException("attributes 에 null 키가 있다");
            }
            if (e.getValue() == null) {
                throw new IllegalArgumentException("attributes 의 값이 null 이다: 키=" + e.getKey());
            }
            copy.put(e.getKey(), e.getValue());
        }
        // Nothing else holds a reference to the copy, so the stored map can't change after
        // construction.
        attributes = Collections.unmodifiableMap(copy);
    }
}
