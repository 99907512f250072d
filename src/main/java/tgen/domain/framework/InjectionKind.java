/*
 * Injection styles; each InjectionPoint carries exactly one of them.
 */
package tgen.domain.framework;

/** 빈 의존 주입 방식. */
public enum InjectionKind {
    FIELD, SETTER, CONSTRUCTOR
}
