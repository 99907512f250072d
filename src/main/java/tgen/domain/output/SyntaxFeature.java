package tgen.domain.output;

/**
 * 자바 문법 가족 태그.
 */
public enum SyntaxFeature {
    /** 확장 for. Java 5. */
    ENHANCED_FOR,
    /** {@code (args) -> {...}} 람다. Java 8. */
    LAMBDA
}
