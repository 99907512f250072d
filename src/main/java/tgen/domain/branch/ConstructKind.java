/*
 * Classifies the source construct a branch comes from, from plain if and switch through loops and
 * try-catch to dynamic SQL tags.
 */
package tgen.domain.branch;

/** 분기 구조의 종류. */
public enum ConstructKind {
    IF,
    SWITCH,
    /** switch의 개별 case. */
    CASE_LABEL,
    /** 삼항 연산자. */
    TERNARY,
    /** for/while/do 등 반복문. */
    LOOP,
    TRY_CATCH,
    /** 단락 평가 논리식. */
    SHORT_CIRCUIT,
    /** 단언문. */
    ASSERT,
    /** 람다·내부/익명 클래스 본문 안의 분기 구조. */
    NESTED_BODY_CONSTRUCT,
    /** 동적 SQL 태그의 분기. */
    SQL_DYNAMIC_TAG
}
