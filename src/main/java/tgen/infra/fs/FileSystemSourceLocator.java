/*
 * Finds .java files under several root directories and later reads their bytes, serving as both
 * the source locator and the content reader. locate rejects null input, normalizes each root,
 * records non-directory roots as missing and walks the rest through collect, which keeps a file
 * only if an include glob accepts it and no exclude glob matches. Each kept file becomes a
 * SourceFile with its slash-separated relative path and its absolute path, and the list is sorted
 * by relative path. read then takes such a SourceFile and returns its bytes as Outcome.Ok, or an
 * Outcome.Failed carrying an error diagnostic instead of throwing.
 */
package tgen.infra.fs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.spi.LocateResult;
import tgen.spi.SourceContentReader;
import tgen.spi.SourceFile;
import tgen.spi.SourceFileLocator;

/**
 * 소스 Locator·콘텐츠 해석기 파일시스템 구현 (인프라, {@link SourceFileLocator} + {@link SourceContentReader}).
 *
 * <p>구현 규약:
 *
 * <ul>
 *   <li>순회 IO 실패는 {@link UncheckedIOException} 으로 감싸 던지고, 디렉터리가 아닌 루트는
 *       {@link LocateResult} 의 누락 루트로 싣는다.
 *   <li>파일 읽기 실패는 {@link Diagnostic} 을 담은 {@link Outcome.Failed} 로 돌려준다.
 *   <li>결과는 상대경로 기준 정렬 — 동일 입력 재실행 시 같은 순서를 보장한다.
 *   <li>글롭: {@code **} 다중 디렉터리, {@code *} 단일 디렉터리 내 파일명, {@code ?} 단일 문자.
 * </ul>
 */
public final class FileSystemSourceLocator implements SourceFileLocator, SourceContentReader {

    @Override
    public LocateResult locate(List<Path> sourceRoots, List<String> includes, List<String> excludes) {
        if (sourceRoots == null || includes == null || excludes == null) {
            throw new IllegalArgumentException("sourceRoots·includes·excludes 는 null 일 수 없다");
        }
        for (Path r : sourceRoots) {
            if (r == null) {
                throw new IllegalArgumentException("sourceRoots 에 null 원소가 있다");
            }
        }
        // Null and empty globs are dropped from both lists: an include list that ends up empty
        // accepts every file, while an empty exclude list excludes nothing.
        List<String> inc = clean(includes);
        List<String> exc = clean(excludes);

        List<SourceFile> files = new ArrayList<>();
        List<Path> searched = new ArrayList<>();
        List<Path> missing = new ArrayList<>();

        for (Path root : sourceRoots) {
            Path abs = root.toAbsolutePath().normalize();
            // A missing path or a regular file given as a root is recorded rather than thrown, so
            // the caller can report it while the other roots are still searched.
            if (!Files.isDirectory(abs)) {
                missing.add(abs);
                continue;
            }
            searched.add(abs);
            collect(abs, inc, exc, files);
        }

        // Sorting by the relative path string gives the same order on every run; the sort is
        // stable, so equal paths from two roots keep root order.
        files.sort(Comparator.comparing(SourceFile::relativePath));
        return new LocateResult(List.copyOf(files), List.copyOf(searched), List.copyOf(missing));
    }

    /** 한 루트 서브트리를 순회해 include 글롭을 통과하고 exclude 에 걸리지 않은 {@code .java} 를 모은다. */
    private static void collect(Path root, List<String> inc, List<String> exc, List<SourceFile> out) {
        // Errors raised while the stream is iterated already come out of toList as
        // UncheckedIOException and pass through unchanged; only the IOException from opening the
        // walk is wrapped here.
        try (Stream<Path> walk = Files.walk(root)) {
            List<Path> javaFiles =
                    walk.filter(Files::isRegularFile)
                            .filter(candidate -> candidate.getFileName().toString().endsWith(".java"))
                            .toList();
            for (Path p : javaFiles) {
                Path abs = p.toAbsolutePath().normalize();
                String rel = root.relativize(abs).toString().replace('\\', '/');
                if (!included(rel, inc) || excluded(rel, exc)) {
                    continue;
                }
                // The absolute path is kept so that read can open the file later without knowing
                // the root.
                out.add(new SourceFile(rel, Optional.of(abs)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("소스 루트 순회 실패: " + root, e);
        }
    }

    /** 상대경로(슬래시 정규화)가 include 글롭 중 하나라도 매칭하면 통과. include 가 비면 전부 포함. */
    private static boolean included(String rel, List<String> inc) {
        if (inc.isEmpty()) {
            return true;
        }
        for (String g : inc) {
            if (globMatches(g, rel)) {
                return true;
            }
        }
        return false;
    }

    /** 상대경로가 exclude 글롭 중 하나라도 매칭하면 제외. */
    private static boolean excluded(String rel, List<String> exc) {
        for (String g : exc) {
            if (globMatches(g, rel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 글롭 매칭 — {@link PathMatcher}({@code glob}). {@code **\/Service.java} 가 루트 바로 아래의
     * {@code Service.java} 에도 매치되도록(JVM 글롭의 선행 {@code "**\/"} 는 최소 한 디렉터리를 요구),
     * 글롭이 {@code "**\/"} 로 시작하면 그것을 뺀 나머지({@code Service.java})로도 시도하고, 둘 중 하나가
     * 매치되면 매치로 본다. 글롭이 {@code "**\/"} 로 시작하지 않으면 원래 글롭만 시도한다.
     */
    private static boolean globMatches(String glob, String rel) {
        PathMatcher m = FileSystems.getDefault().getPathMatcher("glob:" + glob);
        Path candidate = Path.of(rel);
        if (m.matches(candidate)) {
            return true;
        }
        if (glob.startsWith("**/")) {
            String stripped = glob.substring(3);
            PathMatcher m2 = FileSystems.getDefault().getPathMatcher("glob:" + stripped);
            return m2.matches(candidate);
        }
        return false;
    }

    private static List<String> clean(List<String> globs) {
        List<String> out = new ArrayList<>();
        for (String g : globs) {
            if (g != null && !g.isEmpty()) {
                out.add(g);
            }
        }
        return out;
    }

    @Override
    public Outcome<byte[]> read(SourceFile file) {
        if (file == null) {
            throw new IllegalArgumentException("file 은 null 일 수 없다");
        }
        // A SourceFile without a path yields an IN_PATH_MISSING failure without touching the disk,
        // so orElseThrow below is reached only when a path is present.
        if (file.path().isEmpty()) {
            return new Outcome.Failed<>(
                    new Diagnostic(
                            Severity.ERROR,
                            ReasonCodes.IN_PATH_MISSING,
                            "소스 파일 경로가 없어 읽을 수 없다: " + file.relativePath(),
                            null,
                            file.relativePath(),
                            List.of()));
        }
        try {
            // The whole file is read into memory at once, and the bytes are returned as read, with
            // no charset decoding.
            byte[] bytes = Files.readAllBytes(file.path().orElseThrow());
            return new Outcome.Ok<>(bytes);
        } catch (IOException e) {
            // 읽기 실패는 파일 단위 미판독으로 PARSE-SKIPPED 진단에 실어 돌려준다.
            return new Outcome.Failed<>(
                    new Diagnostic(
                            Severity.ERROR,
                            ReasonCodes.PARSE_SKIPPED,
                            "소스 파일 읽기 실패(" + e.getClass().getSimpleName() + "): " + file.relativePath(),
                            null,
                            file.relativePath(),
                            List.of()));
        }
    }
}
