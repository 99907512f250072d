package tgen.spi;

import java.nio.file.Path;
import java.util.List;

/**
 * 소스 파일 로케이터 — 후보 root 에서 소스 파일을 찾는다.
 */
public interface SourceFileLocator {

    /**
     * 후보 root 에서 소스 파일을 찾는다.
     *
     * @param candidates 후보 root 목록
     * @return 발견 결과
     */
    LocateResult locate(List<Path> candidates, List<String> includes, List<String> excludes);
}
