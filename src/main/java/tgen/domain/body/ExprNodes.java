/*
 * Holds the shared constructor checks that every expression record runs first, so that seq,
 * location, source text and static type follow one rule across all node kinds.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/** 표현식 레코드들이 공유하는 공통 필드 불변식 검증(내부 전용). */
final class ExprNodes {

    private ExprNodes() {}

    /**
     * Rejects a negative seq and any null argument with IllegalArgumentException. An empty
     * sourceText is accepted, and an unknown type must arrive as a non-null Outcome, never as
     * null.
     */
    static void checkCommon(int seq, SourceLocation location, String sourceText, Outcome<TypeRef> staticType) {
        if (seq < 0) throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        if (location == null) throw new IllegalArgumentException("location 은 null 일 수 없다");
        if (sourceText == null) throw new IllegalArgumentException("sourceText 는 null 일 수 없다");
        if (staticType == null) throw new IllegalArgumentException("staticType 은 null 일 수 없다(모르면 Outcome.Unresolved)");
    }
}
