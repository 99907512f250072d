/*
 * Selects whether a generated case checks its return value.
 */
package tgen.domain.plan;

/**
 * 반환값 단언 수준.
 *
 * <ul>
 *   <li>{@link #NONE} — 단언 없음</li>
 *   <li>{@link #NOT_NULL} — 반환값이 null 이 아님을 단언</li>
 * </ul>
 */
public enum AssertLevel {
    NONE, NOT_NULL
}
