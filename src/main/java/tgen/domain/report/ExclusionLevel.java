/*
 * The levels at which an item is excluded, from a whole file down to a single branch case.
 */
package tgen.domain.report;

/**
 * 배제의 종류 — 대상을 어느 수준에서 떨궜는지.
 *
 * <ul>
 *   <li>{@link #FILE} / {@link #TYPE} / {@link #METHOD}는 타깃을 제외한다.</li>
 *   <li>{@link #CASE}는 타깃 <em>안의</em> 분기 케이스 하나만 떨군다.</li>
 * </ul>
 */
public enum ExclusionLevel {

    FILE,
    TYPE,
    METHOD,
    CASE
}
