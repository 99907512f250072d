/*
 * Carries why a test method became a placeholder, which marker disables it, and the branch cases
 * it defers. TestCase requires one of these exactly when its kind is PLACEHOLDER.
 */
package tgen.domain.plan;

import java.util.List;

import tgen.domain.branch.BranchCaseId;
import tgen.domain.common.Diagnostic;

/**
 * 플레이스홀더 테스트 메서드의 사유/마커 정보.
 *
 * @param reason  사유
 * @param marker  어느 마커로 disable했는지
 * @param pending 이 플레이스홀더가 보류하는 케이스들
 */
public record PlaceholderInfo(
        Diagnostic reason,
        DisabledMarker marker,
        List<BranchCaseId> pending) {

    public PlaceholderInfo {
        if (reason == null) {
            throw new IllegalArgumentException("reason 은 null 일 수 없다");
        }
        if (marker == null) {
            throw new IllegalArgumentException("marker 는 null 일 수 없다");
        }
        if (pending == null) {
            throw new IllegalArgumentException(
                    "pending 은 null 일 수 없다(없으면 빈 목록)");
        }
        // An empty pending list is allowed; only null elements are rejected before the list is
        // copied.
        for (BranchCaseId c : pending) {
            if (c == null) {
                throw new IllegalArgumentException("pending 에 null 원소가 있다");
            }
        }
        pending = List.copyOf(pending);
    }
}
