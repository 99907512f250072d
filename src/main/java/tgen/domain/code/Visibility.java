/*
 * Four access levels, declared from widest to narrowest.
 */
package tgen.domain.code;

/** 접근 제어. */
public enum Visibility {
    PUBLIC, PROTECTED, PACKAGE, PRIVATE
}
