/*
 * Response status checks, ranging from none to requiring 2xx; weakened is true only for NONE and
 * NOT_5XX.
 */
package tgen.domain.web;

/** 응답 상태 단정. */
public enum StatusAssert {
    /** 상태를 검사하지 않는다. */
    NONE,
    /** 5xx 가 아니어야 한다. */
    NOT_5XX,
    /** 400 미만이어야 한다. */
    LT_400,
    /** 2xx 여야 한다. */
    IS_2XX;

    /** NONE 과 NOT_5XX 는 약화된 단정이다. */
    public boolean weakened() {
        return this == NOT_5XX || this == NONE;
    }
}
