package tgen.spi;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * {@link ClasspathIndex} 생성 팩토리 SPI.
 */
public interface ClasspathIndexFactory {

    /**
     * classpath 루트 목록으로 인덱스를 만든다. jdkHome 은 대상 JDK 설치 디렉터리(target.jdkHome)로,
     * JDK 클래스를 거기서 읽는다. 없으면 실행 JDK 의 런타임 이미지를 쓴다.
     */
    ClasspathIndex create(List<Path> roots, Optional<Path> jdkHome);
}
