package tgen.algo.branch;

import tgen.domain.body.ExprNode;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.common.Outcome;
import tgen.domain.common.Tri;

/**
 * 분기 조건식이 컴파일 시점 상수로 확정되는지 판정하는 기기.
 *
 * @see tgen.domain.branch.ConstantOperand
 */
public interface ConstantResolver {

    /**
     * 식을 상수로 확정한다. 상수면 {@link tgen.domain.branch.ConstantOperand} 를 담아 반환한다.
     *
     * @param expr 분기의 조건 식
     * @param scope 분기점의 스코프
     * @return 판정 결과
     */
    Outcome<ConstantOperand> resolve(ExprNode expr, ResolutionScope scope);

    /**
     * 식이 컴파일 시점 상수로 확정되는지의 3값 판정.
     *
     * @param expr 분기의 조건 식
     * @param scope 분기점의 스코프
     * @return 3값 판정 결과
     */
    Tri isCompileTimeConstant(ExprNode expr, ResolutionScope scope);
}
