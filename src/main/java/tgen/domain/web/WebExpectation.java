/*
 * Pairs a status assertion with the policy for an unreachable target. defaults gives LT_400 with
 * FAIL, a status check whose weakened() is false.
 */
package tgen.domain.web;

/** 웹 요청에 대한 기대치: 상태 단정과 도달 불가 시 정책. */
public record WebExpectation(StatusAssert status, UnreachablePolicy onUnreachable) {

    public WebExpectation {
        if (status == null) {
            throw new IllegalArgumentException("status 는 null 일 수 없다");
        }
        if (onUnreachable == null) {
            throw new IllegalArgumentException("onUnreachable 은 null 일 수 없다");
        }
    }

    /** 기본값: LT_400, FAIL. */
    public static WebExpectation defaults() {
        return new WebExpectation(StatusAssert.LT_400, UnreachablePolicy.FAIL);
    }
}
