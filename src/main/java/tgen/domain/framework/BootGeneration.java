/*
 * Coarse Boot generations that BootProfile requires in place of an exact version.
 */
package tgen.domain.framework;

/** Spring Boot 세대. */
public enum BootGeneration {
    V1_LEGACY, V1, V2, V3, V4_PLUS
}
