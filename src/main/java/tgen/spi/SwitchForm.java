package tgen.spi;

/**
 * switch 의 관측 형태.
 */
public enum SwitchForm {

    /** 정수 키. */
    INT_KEYS,

    /** 문자열 해시로 분배한 뒤 equals 로 비교한다. */
    STRING_HASH_THEN_EQUALS,

    /** enum 매핑 — 키를 읽지 않았다. */
    ENUM_MAPPED_UNREAD
}
