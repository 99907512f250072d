/*
 * Holds the runner options parsed from the command line as an immutable record. configFiles,
 * formatHint and overrides reach the config loader through toRunRequest, and so do the two cache
 * flags, as last overrides of cache.mode; the mode and the other flags stay here.
 */
package tgen.cli;

import java.util.List;
import java.util.Optional;

/**
 * 커맨드라인에서 해석된 러너 옵션.
 *
 * @param configFiles 선언 순서대로의 설정 파일 경로 목록
 * @param formatHint 형식 힌트(없으면 Optional.empty)
 * @param overrides {@code key=value} 커맨드라인 오버라이드 목록
 * @param mode 실행 모드
 * @param lenient lenient 플래그
 * @param noCache no-cache 플래그
 * @param rebuildCache rebuild-cache 플래그
 * @param verbose verbose 플래그
 * @param quiet quiet 플래그
 */
public record CliOptions(
        List<String> configFiles,
        Optional<String> formatHint,
        List<String> overrides,
        CliOptions.RunMode mode,
        boolean lenient,
        boolean noCache,
        boolean rebuildCache,
        boolean verbose,
        boolean quiet
) {

    /** 실행 모드. */
    public enum RunMode {
        GENERATE,
        DRY_RUN,
        LIST_TARGETS,
        VALIDATE_ONLY,
        PRINT_CONFIG
    }

    /**
     * Nulls are rejected for the four reference components, and both lists are copied
     * unmodifiably; List.copyOf also rejects null elements.
     */
    public CliOptions {
        if (configFiles == null || formatHint == null || overrides == null || mode == null) {
            throw new IllegalArgumentException("configFiles·formatHint·overrides·mode 는 null 일 수 없다");
        }
        configFiles = List.copyOf(configFiles);
        overrides = List.copyOf(overrides);
    }

    /**
     * 이 옵션에서 실행 요청({@link RunRequest})을 조립한다.
     *
     * @return configFiles·formatHint·overrides 가 바인딩된 RunRequest
     */
    public RunRequest toRunRequest() {
        // The config files and the hint are passed unchanged. --no-cache (cache.mode=off) and
        // --rebuild-cache (cache.mode=rebuild) go after every -D, so they win over the config and
        // -Dcache.mode; with both, off wins. --list-targets writes nothing, so it runs with the
        // cache off as well.
        List<String> all = new java.util.ArrayList<>(overrides);
        boolean off = noCache || mode == RunMode.LIST_TARGETS;
        if (off || rebuildCache) {
            all.add("cache.mode=" + (off ? "off" : "rebuild"));
        }
        return new RunRequest(configFiles, formatHint, all);
    }
}
