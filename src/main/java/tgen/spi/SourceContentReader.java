package tgen.spi;

import tgen.domain.common.Outcome;

/**
 * 소스 본문 리더.
 */
public interface SourceContentReader {

    /** 파일 본문을 바이트로 읽는다. */
    Outcome<byte[]> read(SourceFile file);
}
