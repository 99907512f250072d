/*
 * Immutable facts about one method of the class under test. They are validated on construction so
 * that every reference is non-null, simpleName is non-empty and parameterTypes holds no null
 * element.
 */
package tgen.algo.synth;

import java.util.List;

import tgen.domain.code.TypeRef;
import tgen.domain.common.MethodRef;

/**
 * 테스트 대상 클래스의 메서드 한 개 사실(합성기 입력). {@link SynthesisInput#methods()}에 담는다.
 *
 * <p>{@code ref}는 정본 식별자이고, {@code simpleName}은 비어 있지 않은 단순 이름이다.
 */
public record MethodFact(
        MethodRef ref,
        String simpleName,
        List<TypeRef> parameterTypes,
        boolean isStatic,
        TypeRef returnType) {

    public MethodFact {
        if (ref == null) {
            throw new IllegalArgumentException("ref 는 null 일 수 없다");
        }
        if (simpleName == null || simpleName.isEmpty()) {
            throw new IllegalArgumentException("simpleName 은 null·빈 문자열일 수 없다");
        }
        if (parameterTypes == null) {
            throw new IllegalArgumentException("parameterTypes 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (TypeRef t : parameterTypes) {
            if (t == null) {
                throw new IllegalArgumentException("parameterTypes 에 null 원소가 있다");
            }
        }
        if (returnType == null) {
            throw new IllegalArgumentException("returnType 은 null 일 수 없다");
        }
        // The copy is made after the element checks, so nulls are reported as
        // IllegalArgumentException rather than by List.copyOf. The stored list is unmodifiable and
        // detached from the caller's list.
        parameterTypes = List.copyOf(parameterTypes);
    }
}
