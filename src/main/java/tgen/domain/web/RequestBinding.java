/*
 * Binds one request slot (query or form parameter, path variable, header, cookie, body property or
 * session attribute) to a name, an optional handler parameter index and an optional default value.
 * Tri flags record whether the name is known and whether the value is required. Only nulls and
 * negative indexes are rejected.
 */
package tgen.domain.web;

import java.util.Optional;

import tgen.domain.common.Tri;

/**
 * 요청의 한 슬롯에 대한 바인딩.
 * 이름을 모르면 name 은 빈 문자열이고 nameKnown 은 YES 가 아니다.
 */
public record RequestBinding(
        RequestSlot slot,
        String name,
        Optional<Integer> parameterIndex,
        Tri nameKnown,
        Optional<String> defaultValue,
        Tri required) {

    public RequestBinding {
        if (slot == null) {
            throw new IllegalArgumentException("slot 은 null 일 수 없다");
        }
        if (name == null) {
            throw new IllegalArgumentException("name 은 null 일 수 없다(모르면 빈 문자열 + nameKnown!=YES)");
        }
        if (parameterIndex == null) {
            throw new IllegalArgumentException("parameterIndex 는 null 일 수 없다(없으면 Optional.empty())");
        }
        // Zero is the lowest valid index: Optional.of(-1) throws, and Optional.empty() means there
        // is no index.
        if (parameterIndex.isPresent() && parameterIndex.get() < 0) {
            throw new IllegalArgumentException("parameterIndex 는 0 이상이어야 한다: " + parameterIndex.get());
        }
        if (nameKnown == null) {
            throw new IllegalArgumentException("nameKnown 은 null 일 수 없다");
        }
        if (defaultValue == null) {
            throw new IllegalArgumentException("defaultValue 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (required == null) {
            throw new IllegalArgumentException("required 는 null 일 수 없다");
        }
    }
}
