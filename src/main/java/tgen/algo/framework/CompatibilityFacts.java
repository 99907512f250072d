/*
 * Maps Spring and Spring Boot generations to the lowest JDK feature number each needs, and fixes
 * the bounds used for JUnit 5 and SpringExtension; callers compare the returned number with a
 * target JDK feature. A generation not listed in a switch reaches the default branch and throws
 * rather than receiving a guessed bound.
 */
package tgen.algo.framework;

import tgen.domain.framework.BootGeneration;
import tgen.domain.framework.SpringGeneration;

/**
 * 세대별 JDK 하한 사실 표.
 *
 * <p>하한을 모르는 세대가 생기면 추정하지 않고 예외를 던진다.
 */
public final class CompatibilityFacts {

    /** JUnit 5(Jupiter)가 요구하는 JDK 하한. CR-02 발사 기준. */
    public static final int JUPITER_JDK_LOWER_BOUND = 8;

    /** SpringExtension 을 쓸 수 있는 최소 스프링 세대의 ordinal. 그 미만 세대에는 JUnit 5 연동이 없다. */
    public static final int SPRING_EXTENSION_MIN_GENERATION_ORDINAL = SpringGeneration.V5.ordinal();

    private CompatibilityFacts() {
    }

    /** 스프링 세대의 JDK 하한. 미처리 세대는 예외(추정 금지). */
    public static int springJdkLowerBound(SpringGeneration gen) {
        if (gen == null) {
            throw new IllegalArgumentException("gen 은 null 일 수 없다");
        }
        // Example: springJdkLowerBound(V4) returns 6, so target JDK 5 falls below it; V2_0, V2_5
        // and V3 all share the bound 5.
        switch (gen) {
            case V2_0:
            case V2_5:
            case V3:
                return 5;
            case V4:
                return 6;
            case V5:
                return 8;
            case V6:
            case V7_PLUS:
                return 17;
            default:
                throw new IllegalStateException("미처리 세대: " + gen);
        }
    }

    /** Boot 세대의 JDK 하한. V1_LEGACY 는 6. */
    public static int bootJdkLowerBound(BootGeneration gen) {
        if (gen == null) {
            throw new IllegalArgumentException("gen 은 null 일 수 없다");
        }
        // V1_LEGACY and V1 share 6, V3 and V4_PLUS share 17; bootJdkLowerBound(V2) returns 8.
        switch (gen) {
            case V1_LEGACY:
            case V1:
                return 6;
            case V2:
                return 8;
            case V3:
            case V4_PLUS:
                return 17;
            default:
                throw new IllegalStateException("미처리 세대: " + gen);
        }
    }
}
