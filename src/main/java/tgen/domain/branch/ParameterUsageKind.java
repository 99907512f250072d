/*
 * Result categories for a parameter-usage observation. They separate use in conditions, resolved
 * or not, from iteration, passing on, no use in control flow, and cases that cannot be decided.
 */
package tgen.domain.branch;

/**
 * 파라미터 쓰임 관찰의 결과 분류.
 *
 * <ul>
 *   <li>{@link #NOT_IN_CONTROL}: 제어 흐름의 조건에 쓰이지 않는다.</li>
 *   <li>{@link #IN_CONTROL_RESOLVED}: 조건에 쓰이고, 그 조건을 풀었다.</li>
 *   <li>{@link #IN_CONTROL_UNRESOLVED}: 조건에 쓰이지만, 풀지 못한 조건이 남았다.</li>
 *   <li>{@link #ITERATED}: 반복 대상으로 쓰인다.</li>
 *   <li>{@link #PASSED_ON}: 다른 호출로 넘겨진다.</li>
 *   <li>{@link #UNKNOWN}: 근거가 모자라 판별할 수 없다.</li>
 * </ul>
 */
public enum ParameterUsageKind {
    NOT_IN_CONTROL,
    IN_CONTROL_RESOLVED,
    IN_CONTROL_UNRESOLVED,
    ITERATED,
    PASSED_ON,
    UNKNOWN
}
