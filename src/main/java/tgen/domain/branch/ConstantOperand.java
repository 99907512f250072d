/*
 * Describes the constant side of a condition and keeps it even when its value cannot be resolved
 * statically. The compact constructor rejects null in every component; absence is expressed with
 * Optional or an empty list. It then enforces two kind-dependent requirements: a constant
 * reference must carry its reference text, and a composed operand must carry its composition.
 * Other kinds may still carry either optional, because nothing rejects them.
 */
package tgen.domain.branch;

import java.util.List;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.TypeRef;
import tgen.domain.code.ValueProvenance;
import tgen.domain.common.Outcome;
import tgen.domain.common.Tri;

/**
 * 조건의 상수 쪽 피연산자.
 *
 * <p>값을 정적으로 풀 수 없다고 해서 조건을 버리지 않는다 — {@code kind}, {@code referenceText},
 * {@code type} 을 보존한다.
 *
 * @param referenceText 상수 참조 원문 — {@code kind==CONSTANT_REF} 일 때 반드시 채워진다(생성자가 강제).
 * @param corroboratedByBytecode 바이트코드와 교차 검증되었는가.
 * @param candidates 값 후보들(없으면 빈 목록).
 * @param composition 조립 상수식의 구성 — {@code kind==COMPOSED} 일 때 반드시 채워진다(생성자가 강제).
 * @param type 값의 타입 — 알아내지 못했으면 {@code Optional.empty()}.
 */
public record ConstantOperand(
        OperandKind kind,
        Outcome<ConstantValue> value,
        ValueProvenance provenance,
        Tri corroboratedByBytecode,
        Optional<String> referenceText,
        Optional<TypeRef> type,
        Optional<ComposedValue> composition,
        List<ConstantValue> candidates,
        Tri accessibleFromTest
) {
    public ConstantOperand {
        // 어느 필드도 null 을 허용하지 않는다 — 빈 값은 Optional/빈 목록으로 나타낸다.
        if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
        if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다");
        if (provenance == null) throw new IllegalArgumentException("provenance 는 null 일 수 없다");
        if (corroboratedByBytecode == null) throw new IllegalArgumentException(
                "corroboratedByBytecode 는 null 일 수 없다");
        if (referenceText == null) throw new IllegalArgumentException(
                "referenceText 는 null 일 수 없다(없으면 Optional.empty())");
        if (type == null) throw new IllegalArgumentException(
                "type 은 null 일 수 없다(없으면 Optional.empty())");
        if (composition == null) throw new IllegalArgumentException(
                "composition 은 null 일 수 없다(없으면 Optional.empty())");
        if (candidates == null) throw new IllegalArgumentException(
                "candidates 는 null 일 수 없다(없으면 빈 목록)");
        for (ConstantValue c : candidates) {
            if (c == null) throw new IllegalArgumentException("candidates 에 null 원소가 있다");
        }
        if (accessibleFromTest == null) throw new IllegalArgumentException(
                "accessibleFromTest 는 null 일 수 없다");

        // These checks run after the null checks, so isEmpty() cannot fail. For example, LITERAL
        // with empty referenceText passes, while CONSTANT_REF with empty referenceText fails.
        if (kind == OperandKind.CONSTANT_REF && referenceText.isEmpty()) throw new IllegalArgumentException(
                "kind==CONSTANT_REF 이면 referenceText 가 있어야 한다(§3.5)");
        if (kind == OperandKind.COMPOSED && composition.isEmpty()) throw new IllegalArgumentException(
                "kind==COMPOSED 이면 composition 이 있어야 한다");
        // Only candidates is copied here; ComposedValue already makes unmodifiable copies of its
        // own lists.
        candidates = List.copyOf(candidates);
    }
}
