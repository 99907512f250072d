package tgen.spi;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * {@link ClasspathIndex} 생성 팩토리 SPI.
 */
public interface ClasspathIndexFactory {

    /**
     * classpath 루트 목록으로 인덱스를 만든다. cacheDir 는 선택적이다.
     */
    ClasspathIndex create(List<Path> roots, Optional<Path> cacheDir);
}
