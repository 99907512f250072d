package tgen.algo.codegen;

import java.nio.charset.Charset;

import tgen.domain.output.GeneratedSource;
import tgen.domain.plan.TestClassPlan;

/**
 * 테스트 코드 렌더러. {@link TestClassPlan} 을 테스트 소스로 직렬화한다.
 */
public interface TestCodeRenderer {

    /**
     * 플랜을 렌더링한다.
     *
     * @param plan 테스트 클래스 계획
     * @param charset 출력 문자셋
     * @param lineSeparator 출력 개행 문자열
     * @param toolVersion 도구 버전(마커 줄에 쓰인다)
     * @return 생성된 테스트 소스
     */
    GeneratedSource render(TestClassPlan plan, Charset charset, String lineSeparator, String toolVersion);
}
