/*
 * Records how one class can be instantiated: the construction kind, the constructor argument types
 * to inject, and, when it cannot be built, the diagnostic giving the reason. The compact
 * constructor rejects nulls and requires a reason whenever the kind is NULL_FALLBACK, so a false
 * canInstantiate() always comes with a diagnostic.
 */
package tgen.algo.synth;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.plan.InstantiationKind;

/**
 * 프로젝트 클래스 하나에 대한 <i>인스턴스화 사실</i> — 생성 방식, 주입 생성자 인자 타입, 합성 불가 이유.
 *
 * <p>{@code kind==NULL_FALLBACK} 이면 {@code whyNotInstantiable}이 비어 있을 수 없다(조용한 null 대체 금지).
 *
 * @param kind                        인스턴스 생성 방식(null 불가)
 * @param constructorParameterTypes   주입 생성자 인자 타입. 인자 없음은 빈 목록
 * @param whyNotInstantiable          합성 불가일 때 이유 진단. 합성 가능하면 empty
 */
public record InstantiationFact(
        InstantiationKind kind,
        List<TypeRef> constructorParameterTypes,
        Optional<Diagnostic> whyNotInstantiable) {

    public InstantiationFact {
        if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
        if (constructorParameterTypes == null)
            throw new IllegalArgumentException("constructorParameterTypes 는 null 일 수 없다(없으면 빈 목록)");
        // Each element is checked as well, so code that iterates the argument types never meets a
        // null entry.
        for (TypeRef t : constructorParameterTypes) {
            if (t == null) throw new IllegalArgumentException("constructorParameterTypes 에 null 원소가 있다");
        }
        if (whyNotInstantiable == null)
            throw new IllegalArgumentException("whyNotInstantiable 은 null 일 수 없다(없으면 Optional.empty())");
        if (kind == InstantiationKind.NULL_FALLBACK && whyNotInstantiable.isEmpty())
            throw new IllegalArgumentException("kind==NULL_FALLBACK 이면 whyNotInstantiable 이 있어야 한다(조용히 null 로 두지 않는다)");
        // This reassignment runs after validation, so the record keeps an unmodifiable copy and
        // later changes to the caller's list cannot alter the fact.
        constructorParameterTypes = List.copyOf(constructorParameterTypes);
    }

    /** 합성 가능(null 대체가 아닌) 인스턴스화 사실인가. */
    public boolean canInstantiate() { return kind != InstantiationKind.NULL_FALLBACK; }
}
