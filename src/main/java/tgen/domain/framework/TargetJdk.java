/*
 * Wraps a JdkLevel for the JDK that generated output targets, and raises the lower bound from 2 to
 * 5.
 */
package tgen.domain.framework;

/**
 * 생성 대상 JDK. 유효 범위는 JDK 5 이상(상한 없음).
 */
public record TargetJdk(JdkLevel level) {

    /** 하한: JDK 5 = feature 5. 더 낮은 JDK 는 조용히 올리지 않고 거부한다. */
    public static final int MIN_FEATURE = 5;

    public TargetJdk {
        if (level == null) {
            throw new IllegalArgumentException("level 은 null 일 수 없다");
        }
        // Example: "1.4" parses to feature 4, passes JdkLevel's own check, and is rejected here.
        if (level.feature() < MIN_FEATURE) {
            throw new IllegalArgumentException(
                    "생성 대상 JDK 의 하한은 " + MIN_FEATURE + " 다(조용히 올리지 않는다): " + level.feature());
        }
    }

    /**
     * 역사적 "1.N" 표기("1.5")와 순수 메이저("17") 표기를 모두 수용한다.
     */
    public static TargetJdk parse(String raw) {
        return new TargetJdk(JdkLevel.parse(raw));
    }
}
