package tgen.domain.branch;

/**
 * 분기의 조건식 트리. 해석할 수 있는 것은 {@link AtomicCondition} 과 그 복합({@link CompositeCondition})이고,
 * 해석할 수 없는 것은 {@link OpaqueCondition} 으로 보존된다.
 */
public sealed interface Condition permits AtomicCondition, CompositeCondition, OpaqueCondition {
}
