/*
 * Collects .xml files under one or more root directories into SqlResource entries, each holding a
 * slash-separated path relative to its root plus the raw file bytes, and keeps only paths the
 * include globs accept. locate validates its inputs, normalizes each root, records non-directory
 * roots as missing and walks the rest through collect, which filters with included and
 * globMatches. The combined list is sorted by relative path and returned with the searched and
 * missing roots, all as immutable copies.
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
import java.util.stream.Stream;

import tgen.spi.LocatedResources;
import tgen.spi.ResourceLocator;
import tgen.spi.SqlResource;

/**
 * SQL 자원 Locator 파일시스템 구현 (인프라, {@link ResourceLocator}).
 *
 * <p>여러 {@link Path} 루트 서브트리를 순회해 include 글롭을 통과한 {@code .xml} 파일을
 * {@link SqlResource}(상대경로 + 내용 바이트)로 모은다. 디렉터리가 아닌 루트는
 * {@link LocatedResources} 의 누락 루트로 싣는다.
 *
 * <p>구현 규약:
 *
 * <ul>
 *   <li>순회·읽기 IO 실패는 {@link UncheckedIOException} 으로 감싸 던진다.
 *   <li><b>include XML 만</b> 결과로 삼는다 — {@code .xml} + 글롭. exclude 는 두지 않는다.
 *   <li>결정성: 결과 전체를 상대경로 기준으로 정렬한다.
 * </ul>
 */
public final class FileSystemResourceLocator implements ResourceLocator {

    @Override
    public LocatedResources locate(List<Path> resourceRoots, List<String> includes) {
        // Null lists and null root elements are rejected before any root is walked, so a partial
        // result is never produced.
        if (resourceRoots == null || includes == null) {
            throw new IllegalArgumentException("resourceRoots·includes 는 null 일 수 없다");
        }
        for (Path r : resourceRoots) {
            if (r == null) {
                throw new IllegalArgumentException("resourceRoots 에 null 원소가 있다");
            }
        }
        // Null and empty globs are dropped here; if that leaves nothing, for example includes of
        // ["", null], every .xml file is accepted.
        List<String> inc = clean(includes);

        List<SqlResource> resources = new ArrayList<>();
        List<Path> searched = new ArrayList<>();
        List<Path> missing = new ArrayList<>();

        for (Path root : resourceRoots) {
            Path abs = root.toAbsolutePath().normalize();
            // A nonexistent path and a regular file both go to missing in their absolute,
            // normalized form, and neither stops the remaining roots from being walked.
            if (!Files.isDirectory(abs)) {
                missing.add(abs);
                continue;
            }
            searched.add(abs);
            collect(abs, inc, resources);
        }

        // List.sort is stable, so when two roots yield the same relative path both entries stay,
        // in root order.
        resources.sort(Comparator.comparing(SqlResource::path));
        return new LocatedResources(List.copyOf(resources), List.copyOf(searched), List.copyOf(missing));
    }

    /** 한 루트 서브트리를 순회해 include 글롭을 통과한 {@code .xml} 자원을 모은다. */
    private static void collect(Path root, List<String> inc, List<SqlResource> out) {
        try (Stream<Path> walk = Files.walk(root)) {
            List<Path> xmlFiles =
                    walk.filter(Files::isRegularFile)
                            .filter(candidate -> candidate.getFileName().toString().endsWith(".xml"))
                            .toList();
            for (Path p : xmlFiles) {
                Path abs = p.toAbsolutePath().normalize();
                // For root /w/sql and file /w/sql/a/M.xml this gives "a/M.xml"; backslashes become
                // slashes so the globs see the same form on every platform.
                String rel = root.relativize(abs).toString().replace('\\', '/');
                if (!included(rel, inc)) {
                    continue;
                }
                // 문자셋을 추측하지 않고 원문 바이트를 그대로 보존한다.
                byte[] bytes = Files.readAllBytes(abs);
                out.add(new SqlResource(rel, bytes));
            }
        } catch (IOException e) {
            // Read failures inside the loop are caught here too, so the message names the root
            // rather than the file that failed.
            throw new UncheckedIOException("자원 루트 순회/읽기 실패: " + root, e);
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

    /**
     * 글롭 매칭 — {@link PathMatcher}({@code glob}). JVM 글롭의 선행 {@code "**\/"} 는 최소 한
     * 디렉터리를 요구하므로, 글롭이 {@code "**\/"} 로 시작하면 그것을 뺀 나머지로도 시도해 둘 중 하나가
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
}
