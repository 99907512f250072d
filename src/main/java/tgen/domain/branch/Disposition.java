/*
 * The final per-unit classification of what was produced, from a real test case down to units left
 * unanalyzed or excluded.
 */
package tgen.domain.branch;

/**
 * 단위별 결과 분류.
 *
 * <ul>
 *   <li>{@link #GENERATED} — 테스트케이스를 냈다.</li>
 *   <li>{@link #PLACEHOLDER} — 플레이스홀더 테스트를 냈다.</li>
 *   <li>{@link #NOT_ANALYZED} — 분석을 끝내지 못하고 남겼다.</li>
 *   <li>{@link #NOT_APPLICABLE} — 테스트 대상이 아니다.</li>
 * </ul>
 */
public enum Disposition {
    GENERATED,
    PLACEHOLDER,
    NOT_ANALYZED,
    NOT_APPLICABLE
}
