/*
 * Holds a value transform made of a non-empty rule ID, the source text it came from and a string
 * attribute map. The constructor validates each part and replaces attributes with an unmodifiable
 * copy in the caller's order, so the record never exposes the caller's map.
 */
package tgen.domain.branch;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 값 변환 정보 — 규칙 ID, 출처 원문, 규칙 출력값의 문자열 묶음을 담는다.
 *
 * @param ruleId     변환 규칙 ID(비어있지 않음)
 * @param sourceText 변환의 출처 원문(null 아님)
 * @param attributes 문자열 속성 묶음(null 아님, 키·값 안 null 불가, 방어 복사, 없으면 빈 맵)
 */
public record ValueTransform(String ruleId, String sourceText, Map<String, String> attributes) {
    public ValueTransform {
        // Only null and the zero-length string are rejected; an ID made only of whitespace passes.
        if (ruleId == null || ruleId.isEmpty()) {
            throw new IllegalArgumentException("ruleId 는 비어 있을 수 없다");
        }
        // An empty source text is allowed here, unlike ruleId.
        if (sourceText == null) {
            throw new IllegalArgumentException("sourceText 는 null 일 수 없다");
        }
        if (attributes == null) {
            throw new IllegalArgumentException("attributes 는 null 일 수 없다(없으면 빈 맵)");
        }
        Map<String, String> copy = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                throw new IllegalArgumentException("attributes 에 null 키·값이 있다");
            }
            copy.put(e.getKey(), e.getValue());
        }
        attributes = Collections.unmodifiableMap(copy);
    }
}
