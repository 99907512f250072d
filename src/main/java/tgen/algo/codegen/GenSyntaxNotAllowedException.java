/*
 * Unchecked exception for a syntax feature that may not be generated at the target JDK level; the
 * message always begins with REASON_CODE so it can be matched by prefix, and feature() returns the
 * rejected feature.
 */
package tgen.algo.codegen;

import tgen.domain.output.SyntaxFeature;

/**
 * 테스트 대상 JDK 수준에서 허용되지 않은 문법 기능 노드를 만들려 할 때 던지는 비검사 예외.
 */
public final class GenSyntaxNotAllowedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** 메시지 앞머리에 붙는 안정적인 사유 코드. */
    public static final String REASON_CODE = "GEN-SYNTAX-NOT-ALLOWED";

    private final SyntaxFeature feature;

    public GenSyntaxNotAllowedException(final SyntaxFeature feature) {
        super(REASON_CODE + ": 테스트 대상 JDK 수준에서 허용되지 않은 문법 기능 노드를 만들 수 없다: "
                + feature + " (Java 5 기준선, P8)");
        // The check can only follow super(), so a null feature has already been concatenated into
        // the message before this rejects it.
        if (feature == null) {
            throw new IllegalArgumentException("feature 는 null 일 수 없다");
        }
        this.feature = feature;
    }

    public SyntaxFeature feature() {
        return feature;
    }
}
