package tgen.spi;

/**
 * 바이트를 인코딩 정책에 따라 문자열로 판독한다.
 */
public interface CharsetDetector {

    /** raw 바이트 + 인코딩 정책 → 판독 결과. */
    DecodedText decode(byte[] raw, EncodingPolicy policy);
}
