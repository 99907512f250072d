package tgen.spi;

import java.nio.file.Path;

import tgen.domain.output.GeneratedSource;
import tgen.domain.output.OverwritePolicy;
import tgen.domain.output.WriteOutcome;

/**
 * 테스트 소스 작성기 — 생성된 소스를 디스크에 쓴다.
 */
public interface TestSourceWriter {

    /**
     * 생성된 소스를 쓴다.
     *
     * @param source 생성된 소스
     * @param targetRoot 대상 root
     * @param policy 덮어쓰기 정책
     * @return 쓰기 결과
     */
    WriteOutcome write(GeneratedSource source, Path targetRoot, OverwritePolicy policy,
                       Path backupRoot, boolean sideFile, boolean dryRun);
}
