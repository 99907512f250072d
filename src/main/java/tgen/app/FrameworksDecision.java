/*
 * Holds one chosen combination of harness kind, harness style and JUnit major version, with a flag
 * marking whether it is fixed. The constructor rejects nulls and any JUnit major other than 4 or
 * 5.
 */
package tgen.app;

import tgen.domain.framework.HarnessKind;
import tgen.domain.plan.HarnessStyle;

/**
 * 하니스 종류({@link HarnessKind}) · 양식({@link HarnessStyle}) · JUnit 주 버전(4/5)을 한 처분으로 묶은 결정.
 *
 * <p>{@link #fixed} 는 고정 처분인지 여부다.
 */
public record FrameworksDecision(HarnessKind harness, HarnessStyle style, int junitMajor, boolean fixed) {

  public FrameworksDecision {
    if (harness == null) throw new IllegalArgumentException("harness 는 null 일 수 없다");
    if (style == null) throw new IllegalArgumentException("style 은 null 일 수 없다");
    // A value such as 3 or 6 throws, so every instance carries exactly 4 or 5.
    if (junitMajor != 4 && junitMajor != 5) {
      throw new IllegalArgumentException("junitMajor 는 4 또는 5 여야 한다: " + junitMajor);
    }
  }

  /** PLAIN 하니스 · MANUAL 양식 · JUnit4 의 고정 처분. */
  public static FrameworksDecision plainFixed() {
    return new FrameworksDecision(HarnessKind.PLAIN, HarnessStyle.MANUAL, 4, true);
  }
}
