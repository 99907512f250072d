/*
 * Provenance tags, declared in the order CONFIGURED, DETECTED, DEFAULTED, which any ordinal
 * comparison follows.
 */
package tgen.domain.framework;

/** 해석된 값의 출처: 사용자가 지정(CONFIGURED), 프로젝트에서 감지(DETECTED), 기본값(DEFAULTED). */
public enum ValueSource {
    CONFIGURED, DETECTED, DEFAULTED
}
