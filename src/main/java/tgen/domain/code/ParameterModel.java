/*
 * Immutable description of one method or constructor parameter. The compact constructor refuses a
 * negative index, a null or empty name, a null type, and a null annotation list or element.
 */
package tgen.domain.code;

import java.util.List;

public record ParameterModel(
        int index,
        String name,
        boolean nameIsSynthetic,
        TypeRef type,
        boolean varargs,
        List<AnnotationUse> annotations
) {
    public ParameterModel {
        if (index < 0) throw new IllegalArgumentException("index 는 0 이상이어야 한다: " + index);
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 비어 있을 수 없다");
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (annotations == null) throw new IllegalArgumentException("annotations 는 null 일 수 없다(없으면 빈 목록)");
        for (AnnotationUse a : annotations) {
            if (a == null) throw new IllegalArgumentException("annotations 에 null 원소가 있다");
        }
        // The copy is made only after the null scan, so later changes to the caller's list cannot
        // reach this record; the loop above reports a null element with a clearer message than
        // List.copyOf would give.
        annotations = List.copyOf(annotations);
    }
}
