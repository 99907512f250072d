/*
 * Name/value pair whose name must be non-empty; the value may be the empty string but never null.
 */
package tgen.domain.web;

/** 이름·값 쌍 (예: {@link HttpRequestSpec} 의 헤더). */
public record NameValue(String name, String value) {

    public NameValue {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        }
        if (value == null) {
            throw new IllegalArgumentException("value 는 null 일 수 없다(빈 값은 \"\")");
        }
    }
}
