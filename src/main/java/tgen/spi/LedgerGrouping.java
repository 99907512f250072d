package tgen.spi;

/**
 * 원장 집계 단위.
 */
public enum LedgerGrouping {
    /** 전체. */
    OVERALL,
    /** 클래스별. */
    BY_CLASS,
    /** 메서드별. */
    BY_METHOD,
    /** 문장별. */
    BY_STATEMENT
}
