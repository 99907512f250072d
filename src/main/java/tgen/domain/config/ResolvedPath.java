/*
 * Pairs a path with its kind and the PathSpec it came from. Only null is checked; the path's form
 * and the kind are taken as given.
 */
package tgen.domain.config;

import java.nio.file.Path;

/** 평가된 경로 한 건.
 *
 * <p>absolute는 절대 경로, kind는 {@link PathKind}, origin은 역추적용 출처 {@link PathSpec}을 담는다. */
public record ResolvedPath(Path absolute, PathKind kind, PathSpec origin) {
    public ResolvedPath {
        if (absolute == null) throw new IllegalArgumentException("absolute 는 null 일 수 없다");
        if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
        if (origin == null) throw new IllegalArgumentException("origin 은 null 일 수 없다");
    }
}
