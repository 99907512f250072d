/*
 * Kinds of type declaration; TypeModel's builder refuses a superclass only for INTERFACE.
 */
package tgen.domain.code;

/** 타입이 어느 종류 선언인지. */
public enum TypeKind {
    CLASS,
    INTERFACE,
    ENUM,
    ANNOTATION,
    RECORD
}
