package tgen.spi;

import java.nio.file.Path;
import java.util.List;

import tgen.domain.common.Analyzed;
import tgen.domain.common.Outcome;
import tgen.domain.config.PathSpec;
import tgen.domain.config.PathStat;
import tgen.domain.config.ResolvedPath;

/**
 * 설정의 경로를 푼다 — 경로 해석, 관측, 디렉토리 보장.
 */
public interface PathProbe {

    /**
     * 설정의 경로를 푼다.
     *
     * @param spec 경로 명세
     * @return 발견된 경로와 해석의 진단
     */
    Analyzed<List<ResolvedPath>> resolve(PathSpec spec);

    /** 경로 한 개의 관측. */
    PathStat stat(Path path);

    /** 디렉토리 한 개의 <em>존재를 보장</em>한다. */
    Outcome<Path> ensureDirectory(Path directory);
}
