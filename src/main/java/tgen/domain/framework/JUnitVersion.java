/*
 * JUnit generations; FrameworkProfile records one as junit.
 */
package tgen.domain.framework;

/** JUnit 버전. */
public enum JUnitVersion {
    JUNIT4, JUNIT5
}
