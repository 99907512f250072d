/*
 * Describes how to build one receiver value: its type, the instantiation kind, constructor
 * arguments, an optional outer instance, an optional factory expression and an optional diagnostic
 * explaining a fallback. Nulls are rejected at every level. Because outerInstance is itself an
 * InstantiationSpec, an inner type's chain of outer instances is validated as each link is built.
 */
package tgen.domain.plan;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;

/**
 * 수신자(receiver) 타입을 어떤 경로로 인스턴스화할지에 대한 의도 쪽 명세.
 *
 * <p>"어떤 종류의 인스턴스화인가 + 생성자 인자는 무엇인가 + 바깥 인스턴스는 무엇인가"의 계약만 둔다.
 * {@link #kind}=={@link InstantiationKind#NULL_FALLBACK}인데 {@link #fallbackReason}이 비어있으면
 * 컴팩트 생성자가 거부한다 — 폴백에는 반드시 근거가 달려 있어야 한다.
 */
public record InstantiationSpec(TypeRef type, InstantiationKind kind, List<ValueSpec> constructorArgs,
                                Optional<InstantiationSpec> outerInstance, Optional<String> factoryExpression,
                                Optional<Diagnostic> fallbackReason) {

    public InstantiationSpec {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (constructorArgs == null) {
            throw new IllegalArgumentException("constructorArgs 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (ValueSpec a : constructorArgs) {
            if (a == null) {
                throw new IllegalArgumentException("constructorArgs 에 null 원소가 있다");
            }
        }
        if (outerInstance == null) {
            throw new IllegalArgumentException("outerInstance 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (factoryExpression == null) {
            throw new IllegalArgumentException("factoryExpression 은 null 일 수 없다(없으면 Optional.empty())");
        }
        if (fallbackReason == null) {
            throw new IllegalArgumentException("fallbackReason 은 null 일 수 없다(없으면 Optional.empty())");
        }
        // Only this direction is enforced: a fallbackReason on a non-fallback kind is accepted,
        // and nothing ties constructorArgs or factoryExpression to the kind.
        if (kind == InstantiationKind.NULL_FALLBACK && fallbackReason.isEmpty()) {
            throw new IllegalArgumentException("kind==NULL_FALLBACK 이면 fallbackReason 이 있어야 한다(조용히 null 로 두지 않는다)");
        }
        // Reassigning the parameter inside a compact constructor makes the field hold this
        // unmodifiable copy.
        constructorArgs = List.copyOf(constructorArgs);
    }
}
