/*
 * A sealed set of single steps an input path takes from its root toward the end value: getter
 * calls, field reads, constant-key map lookups, indexes, an identity step, and bare property
 * names. Each record checks its own components at construction. An InputPath built from them
 * therefore never holds a null or empty name, a null key or getter, or a negative index.
 */
package tgen.domain.branch;

import tgen.domain.body.ConstantValue;
import tgen.domain.common.MethodRef;

/**
 * 입력 경로의 한 단계.
 *
 * <ul>
 *   <li>{@link GetterStep} — getter 호출.</li>
 *   <li>{@link FieldStep} — 필드 참조.</li>
 *   <li>{@link MapKeyStep} — Map 키 조회.</li>
 *   <li>{@link IndexStep} — 배열/리스트 인덱스.</li>
 *   <li>{@link SelfStep} — 값을 바꾸지 않는 항등 단계.</li>
 *   <li>{@link PropertyStep} — getter 메서드 없이 속성명만 아는 단계.</li>
 * </ul>
 */
public sealed interface PathStep permits
        PathStep.GetterStep, PathStep.FieldStep, PathStep.MapKeyStep,
        PathStep.IndexStep, PathStep.SelfStep, PathStep.PropertyStep {

    /**
     * getter 호출 단계.
     *
     * @param property JavaBean 속성명.
     * @param getter 실제 getter 메서드 참조.
     */
    record GetterStep(String property, MethodRef getter) implements PathStep {
        public GetterStep {
            // GetterStep needs both the property name and the getter reference; where only the
            // name is known, PropertyStep is used instead.
            if (property == null || property.isEmpty()) throw new IllegalArgumentException("property 는 비어 있을 수 없다");
            if (getter == null) throw new IllegalArgumentException("getter 는 null 일 수 없다");
        }
    }

    /**
     * 필드 참조 단계.
     *
     * @param field 필드명.
     */
    record FieldStep(String field) implements PathStep {
        public FieldStep {
            // Only the field name is kept; an empty name is rejected along with null.
            if (field == null || field.isEmpty()) throw new IllegalArgumentException("field 는 비어 있을 수 없다");
        }
    }

    /**
     * Map 키 단계.
     *
     * @param key 키 상수값.
     */
    record MapKeyStep(ConstantValue key) implements PathStep {
        public MapKeyStep {
            // The key must be a constant value, so only lookups with a statically known key can be
            // recorded as a step.
            if (key == null) throw new IllegalArgumentException("key 는 null 일 수 없다");
        }
    }

    /**
     * 배열/리스트 인덱스 단계.
     *
     * @param index 인덱스.
     */
    record IndexStep(int index) implements PathStep {
        public IndexStep {
            // The index is zero-based: 0 selects the first element, and -1 is rejected.
            if (index < 0) throw new IllegalArgumentException("index 는 0 이상이어야 한다: " + index);
        }
    }

    /** 항등 단계 — 값을 바꾸지 않는다. */
    record SelfStep() implements PathStep {
    }

    /**
     * 속성명을 직접 싣는 단계 — getter 메서드를 모르는 자리에서 쓴다.
     *
     * @param property JavaBean 속성명.
     */
    record PropertyStep(String property) implements PathStep {
        public PropertyStep {
            // This step has the same non-empty name rule as GetterStep but carries no method
            // reference.
            if (property == null || property.isEmpty()) throw new IllegalArgumentException("property 는 비어 있을 수 없다");
        }
    }
}
