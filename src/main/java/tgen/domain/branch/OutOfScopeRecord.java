/*
 * One aggregated line for items that fell out of scope: the reason, how many items were counted
 * under it, and one example location.
 */
package tgen.domain.branch;

import tgen.domain.common.ReasonCode;
import tgen.domain.common.SourceLocation;

/**
 * 대상 밖으로 떨어진 항목의 집계 한 줄.
 *
 * @param reason 떨어진 사유.
 * @param count 그 사유로 세어진 건수(1 이상).
 * @param location 예시 위치 하나.
 */
public record OutOfScopeRecord(
        ReasonCode reason,
        int count,
        SourceLocation location) {
    public OutOfScopeRecord {
        if (reason == null) throw new IllegalArgumentException("reason 은 null 일 수 없다");
        // A zero count is rejected, so a reason with nothing counted produces no line at all.
        if (count < 1) throw new IllegalArgumentException(
                "count 는 1 이상이어야 한다(집계할 것이 있어야 줄을 남긴다): " + count);
        if (location == null) throw new IllegalArgumentException("location 은 null 일 수 없다");
    }
}
