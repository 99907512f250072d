/*
 * Harness kinds; FrameworkProfile records the chosen one as harness.
 */
package tgen.domain.framework;

/** 테스트 하니스 종류. */
public enum HarnessKind {
    PLAIN, SPRING_CONTEXT, SPRING_BOOT
}
