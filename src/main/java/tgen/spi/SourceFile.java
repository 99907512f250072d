/*
 * One source file under analysis, identified by a non-empty relative path with an optional
 * absolute path; a null Optional is refused, so absence must be Optional.empty(), which of
 * supplies.
 */
package tgen.spi;

import java.nio.file.Path;
import java.util.Optional;

/**
 * 분석 대상 소스 파일.
 *
 * @param relativePath 상대 경로
 * @param path 절대 경로(없으면 {@link Optional#empty()})
 */
public record SourceFile(String relativePath, Optional<Path> path) {

    public SourceFile {
        if (relativePath == null || relativePath.isEmpty())
            throw new IllegalArgumentException("relativePath 는 null·빈 문자열일 수 없다");
        if (path == null)
            throw new IllegalArgumentException("path 는 null 일 수 없다(없으면 Optional.empty())");
    }

    /** 경로 없이 만든다. */
    public static SourceFile of(String relativePath) {
        return new SourceFile(relativePath, Optional.empty());
    }
}
