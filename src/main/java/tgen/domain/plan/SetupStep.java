/*
 * Defines the closed set of fixture setup actions as a sealed interface with one record per
 * action, so code that switches over a SetupStep can cover every case. Each record validates its
 * own fields in a compact constructor: names must be non-empty, values must be non-null, and the
 * only list, a setter path, is stored as an unmodifiable copy. Only the setter and session steps
 * name their target variable; the array, map, field and collection steps leave the target to
 * whoever applies them.
 */
package tgen.domain.plan;

import java.util.List;

import tgen.domain.branch.PathStep;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;

/**
 * 픽스처 셋업 스텝의 닫힌 집합.
 *
 * <p>{@link UnsettableStep}은 값을 채울 수 없었던 스텝의 기록이다.
 */
public sealed interface SetupStep
        permits SetupStep.SetterCallStep, SetupStep.ArrayElementStep, SetupStep.MapPutStep,
                SetupStep.FieldAssignStep, SetupStep.CollectionAddStep,
                SetupStep.SessionAttributeStep, SetupStep.UnsettableStep {

    /**
     * setter 호출 — {@code targetVariable.[중간 getter...].setter(value)} 한 호출.
     *
     * <p>path가 빈 목록이면 {@code targetVariable}에 바로 {@code setter}를 호출한다.
     *
     * @param targetVariable path의 시작 지점 변수명.
     * @param path           path를 따라 내려가는 스텝 목록 (비어 있으면 setter 직접 호출).
     * @param setter         leaf setter 메서드.
     * @param value          setter에 넣을 값.
     */
    record SetterCallStep(String targetVariable, List<PathStep> path, MethodRef setter, ValueSpec value) implements SetupStep {
        public SetterCallStep {
            if (targetVariable == null || targetVariable.isEmpty()) {
                throw new IllegalArgumentException("targetVariable 은 null·빈 문자열일 수 없다");
            }
            if (path == null) {
                throw new IllegalArgumentException("path 는 null 일 수 없다(없으면 빈 목록)");
            }
            // Null path elements are rejected here with a named message before the copy, which
            // would otherwise fail with a NullPointerException.
            for (PathStep p : path) {
                if (p == null) {
                    throw new IllegalArgumentException("path 에 null 원소가 있다");
                }
            }
            if (setter == null) {
                throw new IllegalArgumentException("setter 는 null 일 수 없다");
            }
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다");
            }
            path = List.copyOf(path);
        }
    }

    /** 배열 원소 대입 — {@code target[index] = value}. */
    record ArrayElementStep(int index, ValueSpec value) implements SetupStep {
        public ArrayElementStep {
            // Index 0 is the lowest accepted value. No upper bound is checked, because the step
            // does not know the array's length.
            if (index < 0) {
                throw new IllegalArgumentException("index 는 0 이상이어야 한다: " + index);
            }
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다");
            }
        }
    }

    /** Map 엔트리 삽입 — {@code target.put(key, value)}. */
    record MapPutStep(ValueSpec key, ValueSpec value) implements SetupStep {
        public MapPutStep {
            // Only presence is checked; several MapPutSteps carrying the same key are not detected
            // here.
            if (key == null) {
                throw new IllegalArgumentException("key 는 null 일 수 없다");
            }
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다");
            }
        }
    }

    /** 필드 직접 대입 — {@code target.field = value}. */
    record FieldAssignStep(String field, ValueSpec value) implements SetupStep {
        public FieldAssignStep {
            // The field name only has to be non-empty; it is not checked against the target type's
            // fields.
            if (field == null || field.isEmpty()) {
                throw new IllegalArgumentException("field 는 null·빈 문자열일 수 없다");
            }
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다");
            }
        }
    }

    /** 컬렉션 원소 추가 — {@code target.add(element)}. */
    record CollectionAddStep(ValueSpec element) implements SetupStep {
        public CollectionAddStep {
            // Each step adds exactly one element, so filling a collection with several elements
            // takes several steps.
            if (element == null) {
                throw new IllegalArgumentException("element 는 null 일 수 없다");
            }
        }
    }

    /**
     * 세션 속성 설정 — {@code <targetVariable>.setAttribute(attributeName, value)}.
     *
     * @param targetVariable 세션을 담은 변수명.
     * @param attributeName  세션 속성 이름.
     * @param value          세션 속성 값.
     */
    record SessionAttributeStep(String targetVariable, String attributeName, ValueSpec value) implements SetupStep {
        public SessionAttributeStep {
            // Unlike the other value steps, this one must name both the session variable and the
            // attribute, and neither may be empty.
            if (targetVariable == null || targetVariable.isEmpty()) {
                throw new IllegalArgumentException("targetVariable 은 null·빈 문자열일 수 없다");
            }
            if (attributeName == null || attributeName.isEmpty()) {
                throw new IllegalArgumentException("attributeName 은 null·빈 문자열일 수 없다");
            }
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다");
            }
        }
    }

    /**
     * 충족 불가능한 스텝의 기록.
     *
     * @param description 어느 스텝을 못 채웠는지.
     * @param why         왜 못 채웠는지.
     */
    record UnsettableStep(String description, Diagnostic why) implements SetupStep {
        /**
         * Holds no value, only a non-empty description and a required diagnostic, so the reason a
         * step could not be filled always travels with it.
         */
        public UnsettableStep {
            if (description == null || description.isEmpty()) {
                throw new IllegalArgumentException("description 은 null·빈 문자열일 수 없다");
            }
            if (why == null) {
                throw new IllegalArgumentException("why 는 null 일 수 없다(왜 못 넣는지 담는다)");
            }
        }
    }
}
