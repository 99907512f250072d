/*
 * Keeps the Java source level ceiling (feature 25) and the accepted class-file major ceiling in
 * one place. Both are exposed as constants and accessors.
 */
package tgen.spi;

import tgen.domain.framework.JdkLevel;
import tgen.domain.framework.SourceLevel;

/**
 * 의미 분석기가 다루는 소스·바이트코드의 <b>선언 상한</b>(단일 출처).
 */
public final class AnalysisLimits {

    /** 소스 파일이 선언할 수 있는 feature 의 상한(Java 25). */
    private static final int SOURCE_DECLARATION_CEILING_FEATURE = 25;

    /** 이 상한에 대응하는 {@link SourceLevel}. */
    private static final SourceLevel SOURCE_DECLARATION_CEILING =
        new SourceLevel(new JdkLevel(SOURCE_DECLARATION_CEILING_FEATURE));

    /** 허용하는 클래스 파일 major 의 <b>포함</b> 상한. */
    public static final int CLASS_MAJOR_CEILING_INCLUSIVE = 72;

    /**
     * 클래스 파일 major 가 이 값 이상이면 너무 새 것으로 판정하는 경계.
     * {@link #CLASS_MAJOR_CEILING_INCLUSIVE} 에서 파생되므로 둘이 갈라지지 않는다.
     */
    public static final int CLASS_MAJOR_TOO_NEW_BOUNDARY = CLASS_MAJOR_CEILING_INCLUSIVE + 1;

    private AnalysisLimits() {}

    /** 소스 선언 상한의 {@link SourceLevel}. */
    public static SourceLevel sourceDeclarationCeiling() {
        // Returns the one instance built at class initialization, so every caller gets the same
        // SourceLevel.
        return SOURCE_DECLARATION_CEILING;
    }

    /** = {@link #CLASS_MAJOR_CEILING_INCLUSIVE}. */
    public static int classMajorCeilingInclusive() {
        return CLASS_MAJOR_CEILING_INCLUSIVE;
    }

    /** = {@link #CLASS_MAJOR_TOO_NEW_BOUNDARY}. */
    public static int classMajorTooNewBoundary() {
        return CLASS_MAJOR_TOO_NEW_BOUNDARY;
    }

    /** 클래스 파일 major 가 {@link #CLASS_MAJOR_TOO_NEW_BOUNDARY} 이상이면 참. */
    public static boolean isClassMajorTooNew(final int major) {
        // With the inclusive ceiling at 72 the boundary is 73, so major 72 passes and 73 or higher
        // is too new.
        return major >= CLASS_MAJOR_TOO_NEW_BOUNDARY;
    }
}
