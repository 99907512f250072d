/*
 * Spring generations; SpringProfile requires one.
 */
package tgen.domain.framework;

/**
 * Spring 세대.
 */
public enum SpringGeneration {
    V2_0, V2_5, V3, V4, V5, V6, V7_PLUS
}
