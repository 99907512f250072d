/*
 * Specifies the value for one parameter of the call under test. It holds the zero-based position,
 * the variable name that carries the value, the declared type, the value itself, and the setup
 * steps and auxiliary variables it needs. It also records where the value came from. Every
 * component and list element is checked for null, and both lists are copied.
 */
package tgen.domain.plan;

import java.util.List;

import tgen.domain.code.TypeRef;

/**
 * 인자 1개의 값 명세.
 *
 * <p><b>불변식:</b> {@code origin == FALLBACK} 이면 {@code value} 는 {@link ValueSpec.NullValue} 여야
 * 한다 — 대체값에는 사유를 든 null만 쓴다(IR-21).
 */
public record ArgumentSpec(
        int parameterIndex,
        String variableName,
        TypeRef declaredType,
        ValueSpec value,
        List<SetupStep> setup,
        List<AuxVariable> auxiliaries,
        ValueOrigin origin) {

    public ArgumentSpec {
        // Index 0 is the first parameter; negative indexes are rejected.
        if (parameterIndex < 0) {
            throw new IllegalArgumentException("parameterIndex 는 0 이상이어야 한다: " + parameterIndex);
        }
        if (variableName == null || variableName.isEmpty()) {
            throw new IllegalArgumentException("variableName 은 null·빈 문자열일 수 없다");
        }
        if (declaredType == null) {
            throw new IllegalArgumentException("declaredType 은 null 일 수 없다");
        }
        if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다");
        if (setup == null) throw new IllegalArgumentException("setup 은 null 일 수 없다(없으면 빈 목록)");
        for (SetupStep s : setup) if (s == null) throw new IllegalArgumentException("setup 에 null 원소가 있다");
        if (auxiliaries == null) {
            throw new IllegalArgumentException("auxiliaries 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (AuxVariable a : auxiliaries) {
            if (a == null) throw new IllegalArgumentException("auxiliaries 에 null 원소가 있다");
        }
        if (origin == null) throw new IllegalArgumentException("origin 은 null 일 수 없다");
        // A fallback must be the null value spec: origin FALLBACK with any other ValueSpec throws.
        // Every other origin accepts any value, including NullValue.
        if (origin == ValueOrigin.FALLBACK && !(value instanceof ValueSpec.NullValue)) {
            throw new IllegalArgumentException(
                    "origin==FALLBACK 이면 value 는 NullValue 여야 한다(대체값은 사유를 든 null — IR-21)");
        }
        setup = List.copyOf(setup);
        auxiliaries = List.copyOf(auxiliaries);
    }
}
