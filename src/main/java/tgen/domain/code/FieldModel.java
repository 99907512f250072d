/*
 * Describes one field: name, type, modifiers, optional initializer, optional compile-time constant
 * with its provenance, annotations and source location. The constructor checks every component for
 * null, with absent values given as Optional.empty() or an empty list. It then enforces two rules
 * that span fields: a constant value needs static final modifiers and a provenance. Annotations
 * are stored as an immutable copy.
 */
package tgen.domain.code;

import java.util.List;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.common.SourceLocation;

/**
 * 필드 모델. {@code constantValue}는 컴파일 상수 값이며, 있으면 필드가 {@code static final}이고
 * {@code constantProvenance}도 있어야 한다.
 *
 * @param name               필드 이름(null·빈 문자열 불가)
 * @param type               필드 타입(null 아님)
 * @param modifiers          modifier 집합(null 아님)
 * @param initializer        초기식(null 아님, 없으면 empty)
 * @param constantValue      컴파일 상수 값(null 아님, 없으면 empty; 있으면 반드시 {@code static final})
 * @param constantProvenance 컴파일 상수 값의 출처(null 아님, 없으면 empty; {@code constantValue} 있으면 필수)
 * @param annotations        어노테이션(null 아님, 없으면 빈 목록)
 * @param location           원천 위치(null 아님)
 */
public record FieldModel(String name,
                         TypeRef type,
                         Modifiers modifiers,
                         Optional<ExprNode> initializer,
                         Optional<ConstantValue> constantValue,
                         Optional<ValueProvenance> constantProvenance,
                         List<AnnotationUse> annotations,
                         SourceLocation location) {

    public FieldModel {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 비어 있을 수 없다");
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (modifiers == null) throw new IllegalArgumentException("modifiers 는 null 일 수 없다");
        if (initializer == null) throw new IllegalArgumentException(
                "initializer 는 null 일 수 없다(없으면 Optional.empty())");
        if (constantValue == null) throw new IllegalArgumentException(
                "constantValue 는 null 일 수 없다(없으면 Optional.empty())");
        if (constantProvenance == null) throw new IllegalArgumentException(
                "constantProvenance 는 null 일 수 없다(없으면 Optional.empty())");
        if (annotations == null) throw new IllegalArgumentException(
                "annotations 는 null 일 수 없다(없으면 빈 목록)");
        for (AnnotationUse annotation : annotations) {
            if (annotation == null) throw new IllegalArgumentException("annotations 에 null 원소가 있다");
        }
        if (location == null) throw new IllegalArgumentException("location 은 null 일 수 없다");
        // 상수값은 static final 필드에만, 그리고 출처와 함께만 둘 수 있다.
        if (constantValue.isPresent() && !modifiers.isStaticFinal()) {
            throw new IllegalArgumentException(
                    "constantValue 가 있으면 static final 이어야 한다(상수가 아닌데 상수값이 실릴 수 없다): " + name);
        }
        // A provenance without a constant value passes, since only the presence of the value is
        // checked.
        if (constantValue.isPresent() && constantProvenance.isEmpty()) {
            throw new IllegalArgumentException(
                    "constantValue 가 있으면 constantProvenance 도 있어야 한다(출처 모를 상수값 금지, §4.14.3): " + name);
        }
        // Done last, so List.copyOf runs only after the loop above has reported null elements with
        // a clearer message.
        annotations = List.copyOf(annotations);
    }
}
