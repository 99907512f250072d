/*
 * An auxiliary variable, as listed in ArgumentSpec.auxiliaries, with a non-empty name, a declared
 * type, a value and its own setup steps. Null components or null setup elements are rejected, and
 * setup is kept as an immutable copy.
 */
package tgen.domain.plan;

import java.util.List;

import tgen.domain.code.TypeRef;

/** 보조 변수. */
public record AuxVariable(String name, TypeRef declaredType, ValueSpec value, List<SetupStep> setup) {
    public AuxVariable {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        }
        if (declaredType == null) throw new IllegalArgumentException("declaredType 은 null 일 수 없다");
        if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다");
        if (setup == null) throw new IllegalArgumentException("setup 은 null 일 수 없다(없으면 빈 목록)");
        for (SetupStep s : setup) if (s == null) throw new IllegalArgumentException("setup 에 null 원소가 있다");
        setup = List.copyOf(setup);
    }
}
