package tgen.algo.codegen;

import java.nio.charset.Charset;

import tgen.algo.synth.SynthesizedUnit;
import tgen.domain.output.GeneratedSource;

/**
 * {@link SynthesizedUnit} 을 테스트 소스로 직렬화하는 렌더러.
 */
public interface TestRenderer {

    /**
     * 유닛을 테스트 소스로 직렬화한다.
     *
     * @param unit 합성 단위
     * @param charset 출력 문자셋
     * @param lineSeparator 출력 개행 문자열
     * @param toolVersion 도구 버전(마커 줄에 쓰인다)
     * @return 직렬화된 테스트 소스
     */
    GeneratedSource render(SynthesizedUnit unit, Charset charset, String lineSeparator, String toolVersion);
}
