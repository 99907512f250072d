/*
 * One assignment from a static initializer: target field name, the value as an Outcome, and
 * construction text. The constructor rejects an empty field and any null, with empty construction
 * text standing for absence.
 */
package tgen.spi;

import tgen.domain.body.ConstantValue;
import tgen.domain.common.Outcome;

/**
 * static 초기화의 대입 한 건.
 *
 * @param field 대입 대상 필드
 * @param value 대입 값
 * @param constructionText 구성 원문(없으면 빈 문자열)
 */
public record StaticInitAssignment(String field, Outcome<ConstantValue> value, String constructionText) {

    public StaticInitAssignment {
        if (field == null || field.isEmpty()) throw new IllegalArgumentException("field 는 null·빈 문자열일 수 없다");
        if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다");
        if (constructionText == null)
            throw new IllegalArgumentException("constructionText 는 null 일 수 없다(없으면 \"\")");
    }
}
