/*
 * Lists the fixed ways a harness can be assembled; HarnessSpec requires exactly one of them.
 */
package tgen.domain.plan;

/**
 * 하니스(테스트 클래스) 조립 양식.
 */
public enum HarnessStyle {
    NONE,
    MANUAL,
    RUNNER,
    EXTENSION,
    BOOT_TEST,
    BOOT_LEGACY
}
