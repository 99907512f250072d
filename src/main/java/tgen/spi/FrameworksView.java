/*
 * Records the chosen test framework setup: JUnit major version, harness kind and style, whether
 * the choice is fixed, and the databaseId and test DataSource plan found with it.
 */
package tgen.spi;

import tgen.domain.common.Outcome;
import tgen.domain.framework.HarnessKind;
import tgen.domain.plan.HarnessStyle;

/**
 * 프레임워크 선택 결과 모델.
 *
 * @param junitMajor JUnit 메이저 버전
 * @param harness    하니스 종류
 * @param style      하니스 스타일
 * @param fixed      고정 여부
 * @param databaseId databaseId(Ok 가 아니면 그 이유)
 * @param dataSource 테스트 DataSource 계획 요약(Ok 가 아니면 그 이유)
 */
public record FrameworksView(int junitMajor, HarnessKind harness, HarnessStyle style, boolean fixed,
        Outcome<String> databaseId, Outcome<String> dataSource) {
    /**
     * Only harness and style are checked; junitMajor accepts any int.
     */
    public FrameworksView {
        if (harness == null) throw new IllegalArgumentException("harness 는 null 일 수 없다");
        if (style == null) throw new IllegalArgumentException("style 은 null 일 수 없다");
    }
}
