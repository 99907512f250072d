package tgen.spi;

/**
 * 파싱 깊이.
 */
public enum ParseDepth {

    /** 선언(시그니처)만. */
    DECLARATIONS,

    /** 선언 + 메서드 본문까지. */
    DECLARATIONS_AND_BODIES,
}
