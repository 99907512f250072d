package tgen.spi;

import tgen.domain.code.TypeModel;
import tgen.domain.common.Outcome;

/**
 * 클래스 파일 읽기 SPI.
 */
public interface ClassFileReader {

    /** 클래스 파일 바이트를 읽어 {@link TypeModel} 로 변환한다. */
    Outcome<TypeModel> read(byte[] classFileContent, String sourceLabel);

    /** 클래스 파일 바이트를 읽어 메소드 몸체 사실({@link ClassCodeFacts})을 만든다. */
    Outcome<ClassCodeFacts> readCodeFacts(byte[] classFileContent, String sourceLabel);
}
