/*
 * Contract for one value-preserving transform: unwrap peels a single layer off a condition
 * expression, and inverse maps the branch constant back through that same layer.
 */
package tgen.algo.branch;

import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;

/**
 * R4-1 값-보존 입력 변환 규칙. 분기 조건의 식에서 변환을 한 겹 벗겨 입력 쪽 식을 찾고,
 * 분기 상수를 변환 전 입력 상수로 되돌린다.
 *
 * <p>{@link #unwrap} 은 한 단계 inner 식을 돌려준다. {@link #inverse} 는 역매핑이
 * 결정적일 때만 입력 상수를 만들고, 아니면 {@code Unresolved}.
 */
public interface ValueTransformRule {

    /**
     * Stable identifier, such as "string.trim" or "cast" in the standard set.
     */
    String ruleId();

    /** target 을 만들어내는 식이면 그 inner 식(입력 쪽)을 돌려주고, 아니면 NotFound. */
    Outcome<ExprNode> unwrap(ExprNode expr);

    /**
     * 변환 뒤 값이 branchConstant 를 만족하게 하는 입력 상수. 성공 시 그 상수 =
     * 렌더할 입력 API 의 값. 역매핑이 결정적이지 않으면 Unresolved.
     */
    Outcome<ConstantValue> inverse(ConstantValue branchConstant,
                                   Optional<TypeRef> parsedTargetTypeIfKnown);
}
