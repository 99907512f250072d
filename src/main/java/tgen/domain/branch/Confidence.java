/*
 * A two-level rating of how far a traced input path is trusted.
 */
package tgen.domain.branch;

/** 입력 경로의 신뢰도. */
public enum Confidence {
    HIGH,
    LOW
}
