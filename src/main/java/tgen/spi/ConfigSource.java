package tgen.spi;

import java.nio.file.Path;
import java.util.Optional;

import tgen.domain.config.ConfigReadException;
import tgen.domain.config.RawConfig;

/**
 * 설정 소스 어댑터 SPI. supports 가 참이면 load 가 RawConfig 로 푼다.
 */
public interface ConfigSource {

    /** {@code path} 와 선택적 {@code format} 이 이 어댑터가 다루는 것인가. */
    boolean supports(Path path, Optional<String> format);

    /** {@code path} 를 RawConfig 로 푼다. 읽기 실패는 {@link ConfigReadException}. */
    RawConfig load(Path path) throws ConfigReadException;
}
