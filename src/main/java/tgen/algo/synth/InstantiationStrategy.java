package tgen.algo.synth;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.plan.ValueSpec;

/**
 * 인스턴스 생성 전략 체인의 한 슬롯. {@link InstantiationPlanner}가 우선순위대로
 * {@link #plan}을 호출하고, <b>첫 {@link Outcome.Ok} 를 채택</b>한다. 각 전략은 {@code type} 이 자신의
 * 대상이 아니면 {@link Outcome.NotFound} 로 다음 순위로 폴스루한다. 생성 불가는
 * {@link ValueSpec.NullValue} + 이유를 담은 {@code Ok}로 반환한다.
 *
 * <p>순환·깊이 한도 차단은 {@link InstantiationPlanner}가 수행한다. 생성자 인자를 재귀 계획하는 전략은
 * {@code ctx.planner().plan(argType, ctx.deeper(currentClass))} 를 쓴다.
 */
public interface InstantiationStrategy {

    /** 전략 식별자(설명/진단용). 예: {@code "ConfiguredValueStrategy"}. */
    String strategyId();

    /**
     * 주어진 {@code type} 에 대한 {@link ValueSpec} 을 계획한다.
     *
     * @param type 대상 타입
     * @param ctx  계획 문맥(설정/프로젝트/계층/기본값/재귀 플래너 포함)
     * @return 내 대상이면 {@code Ok(ValueSpec)}(null 폴백도 {@link ValueSpec.NullValue} 로 Ok),
     *         대상 외이면 {@code NotFound}
     */
    Outcome<ValueSpec> plan(TypeRef type, InstantiationContext ctx);
}
