/*
 * Holds one chosen combination of harness kind, harness style and JUnit major version, with a flag
 * marking whether it is fixed, and the databaseId and test DataSource plan found with it. The
 * constructor rejects nulls and any JUnit major other than 4 or 5.
 */
package tgen.app;

import java.util.List;

import tgen.domain.common.Outcome;
import tgen.domain.framework.HarnessKind;
import tgen.domain.plan.HarnessStyle;

/**
 * 하니스 종류({@link HarnessKind}) · 양식({@link HarnessStyle}) · JUnit 주 버전(4/5)을 한 처분으로 묶은 결정.
 *
 * <p>{@link #fixed} 는 고정 처분인지 여부다. {@link #databaseId} 는 정한 databaseId, {@link #dataSource} 는
 * 테스트 DataSource 계획의 요약이다(Ok 가 아니면 그 이유).
 */
public record FrameworksDecision(HarnessKind harness, HarnessStyle style, int junitMajor, boolean fixed,
    Outcome<String> databaseId, Outcome<String> dataSource) {

  public FrameworksDecision {
    if (harness == null) throw new IllegalArgumentException("harness 는 null 일 수 없다");
    if (style == null) throw new IllegalArgumentException("style 은 null 일 수 없다");
    if (databaseId == null || dataSource == null) {
      throw new IllegalArgumentException("databaseId·dataSource 는 null 일 수 없다");
    }
    // A value such as 3 or 6 throws, so every instance carries exactly 4 or 5.
    if (junitMajor != 4 && junitMajor != 5) {
      throw new IllegalArgumentException("junitMajor 는 4 또는 5 여야 한다: " + junitMajor);
    }
  }

  /** PLAIN 하니스 · NONE 양식 · JUnit4 의 고정 처분(databaseId·DataSource 는 감지하지 않는다). */
  public static FrameworksDecision plainFixed() {
    Outcome<String> skipped = new Outcome.NotFound<>("감지", List.of("감지 미수행(고정 처분)"));
    return new FrameworksDecision(HarnessKind.PLAIN, HarnessStyle.NONE, 4, true, skipped, skipped);
  }
}
