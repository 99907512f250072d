/*
 * The eight primitive types and void, each with its lower-case Java keyword.
 */
package tgen.domain.code;

/** 원시 타입 종류(+void). */
public enum PrimitiveKind {
    BOOLEAN, BYTE, SHORT, CHAR, INT, LONG, FLOAT, DOUBLE, VOID;

    /** Java 키워드 표기(예: {@code "int"}). */
    public String keyword() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
