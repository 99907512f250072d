package tgen.spi;

/**
 * 엔트리 판독 상태.
 */
public enum EntryReadStatus {
    /** 정상 판독. */
    READ,
    /** 판독 불가. */
    UNREADABLE,
    /** 판독 거부. */
    REJECTED
}
