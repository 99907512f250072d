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
     * @param packageName 패키지명
     * @param sourceName 소스 코드명
     * @return 직렬화된 테스트 소스
     */
    GeneratedSource render(SynthesizedUnit unit, Charset charset, String packageName, String sourceName);
}
