/*
 * Models an annotation attribute value as a sealed set of five record kinds, so a switch over
 * AnnotationValue can cover every case. The array and nested variants refer back to
 * AnnotationValue and AnnotationUse, letting values nest to any depth. UnresolvedValue keeps the
 * raw text and a Diagnostic where resolution failed. Each record checks its components for null in
 * its compact constructor.
 */
package tgen.domain.code;

import java.util.List;

import tgen.domain.body.ConstantValue;
import tgen.domain.common.Diagnostic;

/**
 * 한 어노테이션 속성 값 — 상수·배열·중첩 어노테이션·타입·해석 실패의 5분류.
 *
 * <p>{@link UnresolvedValue}는 해석 실패를 담는 자리다.
 */
public sealed interface AnnotationValue
        permits AnnotationValue.ConstValue,
                AnnotationValue.ArrayValue,
                AnnotationValue.NestedAnnotation,
                AnnotationValue.TypeRefValue,
                AnnotationValue.UnresolvedValue {

    /** 상수값. */
    record ConstValue(ConstantValue value) implements AnnotationValue {
        public ConstValue {
            if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다");
        }
    }

    /** 배열값 — 요소 목록을 방어 복사한다. */
    record ArrayValue(List<AnnotationValue> elements) implements AnnotationValue {
        public ArrayValue {
            if (elements == null) throw new IllegalArgumentException("elements 는 null 일 수 없다(없으면 빈 목록)");
            // The explicit loop gives a specific message; List.copyOf would also reject a null
            // element, but with a generic NullPointerException.
            for (AnnotationValue e : elements) {
                if (e == null) throw new IllegalArgumentException("elements 에 null 원소가 있다");
            }
            // The copy is unmodifiable and detached from the caller's list, so the array cannot
            // change after construction.
            elements = List.copyOf(elements);
        }
    }

    /** {@code X.class} 값 — 해석된 타입. */
    record TypeRefValue(TypeRef type) implements AnnotationValue {
        public TypeRefValue {
            if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
    }

    /** 중첩 어노테이션 값. */
    record NestedAnnotation(AnnotationUse annotation) implements AnnotationValue {
        public NestedAnnotation {
            if (annotation == null) throw new IllegalArgumentException("annotation 은 null 일 수 없다");
        }
    }

    /**
     * 해석 실패 — 원문 표기와 진단을 담는다.
     *
     * @param sourceText 원천에서 그대로 읽은 값 표기(null 아님)
     * @param why        실패 사유(null 아님)
     */
    record UnresolvedValue(String sourceText, Diagnostic why) implements AnnotationValue {
        public UnresolvedValue {
            if (sourceText == null) throw new IllegalArgumentException("sourceText 는 null 일 수 없다");
            if (why == null) throw new IllegalArgumentException("why(진단) 는 null 일 수 없다");
        }
    }
}
