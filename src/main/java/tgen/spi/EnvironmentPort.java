package tgen.spi;

import tgen.domain.common.Outcome;

/**
 * 환경변수·시스템 속성 포트. 결과는 {@link Outcome}으로 반환한다.
 */
public interface EnvironmentPort {

    /** 환경변수 판독. */
    Outcome<String> env(String name);

    /** 시스템 속성 판독. */
    Outcome<String> systemProperty(String name);
}
