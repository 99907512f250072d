/*
 * A proposed test-class field with a name, a type, annotations and a static flag. A non-empty name
 * and a type are required, null annotation entries are rejected, and the annotation list is copied
 * immutably.
 */
package tgen.domain.plan;

import java.util.List;

import tgen.domain.code.TypeRef;

/** 클래스 상태(필드) 제안. */
public record FixtureField(String name, TypeRef type, List<AnnotationSpec> annotations, boolean isStatic) {
    public FixtureField {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        }
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (annotations == null) {
            throw new IllegalArgumentException("annotations 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (AnnotationSpec a : annotations) {
            if (a == null) throw new IllegalArgumentException("annotations 에 null 원소가 있다");
        }
        annotations = List.copyOf(annotations);
    }
}
