/*
 * Resolves configured path specs against the real file system and reports the state of single
 * paths. An unreadable location becomes an ERROR diagnostic inside the result rather than an
 * exception. resolve checks the spec, splits its absolute pattern at the last '/' into a directory
 * and a final segment, and dispatches by shape to the plain, jar-scanning or glob helper. Each
 * helper sorts its matches before returning. stat and ensureDirectory each work on one absolute
 * path, and the class holds no state, so calls need no ordering.
 */
package tgen.infra.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.config.PathKind;
import tgen.domain.config.PathShape;
import tgen.domain.config.PathSpec;
import tgen.domain.config.PathStat;
import tgen.domain.config.ResolvedPath;
import tgen.spi.PathProbe;

/**
 * {@link PathProbe} 의 파일 시스템 구현.
 *
 * <p>디렉터리 엔트리는 항상 명시 정렬해, 파일 시스템의 열거 순서가 결과에 새지 않게 한다.</p>
 *
 * <p>지원하는 형태:
 * <ol>
 *   <li>PLAIN — 절대 경로의 존재 / 종류(디렉터리 vs 파일) / 읽기 가능 여부.</li>
 *   <li>DIR_JARS — 패턴 디렉터리의 직계 {@code *.jar} / {@code *.zip}.</li>
 *   <li>DIR_JARS_RECURSIVE — 패턴 디렉터리 서브트리 전체의 {@code *.jar} / {@code *.zip}
 *       ({@link #collectJarsRecursive} 참고).</li>
 *   <li>NAME_PATTERN — 마지막 {@code /} 뒤 세그먼트를 {@code *}/{@code ?} glob 으로 매칭.</li>
 * </ol>
 *
 * <p>읽기 불가는 예외가 아니라 {@link Analyzed} 로 담는다: {@link ReasonCodes#CFG_PATH_NOT_READABLE}
 * 진단, 일부만 읽힌 디렉터리 스캔은 부분 결과. {@code null}/상대 경로 입력만 예외를 던진다(사용자 설정
 * 고장이 아니라 호출 측 버그).</p>
 */
public final class FileSystemPathProbe implements PathProbe {

    @Override
    public Analyzed<List<ResolvedPath>> resolve(PathSpec spec) {
        if (spec == null) {
            throw new IllegalArgumentException("spec 은 null 일 수 없다");
        }
        if (spec.shape() == PathShape.PLAIN) {
            return resolvePlain(toPath(spec.absolutePattern(), spec), spec);
        }
        int slash = spec.absolutePattern().lastIndexOf('/');
        String dirStr = slash >= 0 ? spec.absolutePattern().substring(0, slash) : spec.absolutePattern();
        String lastSeg = slash >= 0 ? spec.absolutePattern().substring(slash + 1) : spec.absolutePattern();
        Path dir = toPath(dirStr.isEmpty() ? "/" : dirStr, spec);
        return switch (spec.shape()) {
            case DIR_JARS -> resolveDirJars(dir, spec, false);
            case DIR_JARS_RECURSIVE -> resolveDirJars(dir, spec, true);
            case NAME_PATTERN -> resolveNamePattern(dir, lastSeg, spec);
            // Any shape not named in this switch gets an empty complete result.
            default -> Analyzed.complete(List.of());
        };
    }

    /**
     * A missing path gives an empty complete result, not an error. A path that exists but is
     * unreadable, or a SecurityException, gives an empty notAnalyzed result with a
     * CFG_PATH_NOT_READABLE diagnostic. Only a readable path is returned, normalized and
     * classified.
     */
    private Analyzed<List<ResolvedPath>> resolvePlain(Path abs, PathSpec spec) {
        try {
            if (!Files.exists(abs)) {
                return Analyzed.complete(List.of());
            }
            if (!Files.isReadable(abs)) {
                return Analyzed.notAnalyzed(List.of(), List.of(notReadable(abs, spec, null)));
            }
            return Analyzed.complete(List.of(new ResolvedPath(abs.normalize(), kindOf(abs), spec)));
        } catch (SecurityException e) {
            return Analyzed.notAnalyzed(List.of(), List.of(notReadable(abs, spec, e)));
        }
    }

    // 패턴 디렉터리가 없으면 빈 결과(실패가 아님). 읽기 불가/열거 장애는 진단으로 남는다.
    // DirectoryStream 반복 순서는 정해져 있지 않으므로 항상 명시 정렬한다.

    /** DIR_JARS(직계) 또는 DIR_JARS_RECURSIVE(서브트리 전체)를 위해 {@code *.jar}/{@code *.zip} 를 모은다. */
    private Analyzed<List<ResolvedPath>> resolveDirJars(Path dir, PathSpec spec, boolean recursive) {
        // Matches and gaps fill side by side, so a scan that fails part-way still returns what it
        // found.
        List<ResolvedPath> matches = new ArrayList<>();
        List<Diagnostic> gaps = new ArrayList<>();
        try {
            if (!Files.isDirectory(dir)) {
                return Analyzed.complete(List.of());
            }
            if (recursive) {
                // 서브트리 전체를 모은 뒤 절대 경로 문자열 순으로 정렬한다.
                collectJarsRecursive(dir, matches, gaps, spec);
                // Sorting by the full path string puts "/lib/a/z.jar" before "/lib/b/a.jar",
                // whatever order the directories were visited in.
                matches.sort(Comparator.comparing(rp -> rp.absolute().toString()));
            } else {
                try (var stream = Files.newDirectoryStream(dir)) {
                    for (Path p : stream) {
                        if (Files.isRegularFile(p) && isJar(p)) {
                            matches.add(new ResolvedPath(p.normalize(), PathKind.JAR_FILE, spec));
                        }
                    }
                } catch (IOException e) {
                    // Jars added before the listing failed are kept, and this gap makes the result
                    // partial instead of complete.
                    gaps.add(notReadable(dir, spec, e));
                }
                // Sorting by file name alone is enough here because every match shares the same
                // parent.
                matches.sort(Comparator.comparing(rp -> fileName(rp.absolute())));
            }
        } catch (SecurityException e) {
            gaps.add(notReadable(dir, spec, e));
        }
        // Gaps with no match give notAnalyzed with an empty list, and gaps with matches give
        // partial. No gaps gives complete, including when nothing matched.
        if (!gaps.isEmpty()) {
            return matches.isEmpty() ? Analyzed.notAnalyzed(List.of(), gaps)
                    : Analyzed.partial(matches, gaps);
        }
        return Analyzed.complete(matches);
    }

    /**
     * {@code dir} 아래를 재귀해서 {@code *.jar}/{@code *.zip} 파일을 모은다. 직계 jar 를 먼저, 그다음
     * 파일명 순으로 정렬한 서브디렉터리를 따라간다. 읽지 못한 디렉터리는 조용히 건너뛰지 않고 진단으로
     * 남긴다.
     */
    private void collectJarsRecursive(Path dir, List<ResolvedPath> matches, List<Diagnostic> gaps, PathSpec spec) {
        collectJarsRecursive(dir, matches, gaps, spec, new HashSet<>());
    }

    /** Walks each real directory at most once; {@code visited} holds the real paths already walked. */
    private void collectJarsRecursive(Path dir, List<ResolvedPath> matches, List<Diagnostic> gaps, PathSpec spec,
            Set<Path> visited) {
        // Each directory's jars are added before its subdirectories, and subdirectories are walked
        // in file-name order. A listing failure records a gap for that directory only, because the
        // catch is per call. The walk of its sibling directories then continues.
        try (var stream = Files.newDirectoryStream(dir)) {
            if (!visited.add(dir.toRealPath())) {
                return;
            }
            List<Path> subdirs = new ArrayList<>();
            for (Path p : stream) {
                if (Files.isRegularFile(p) && isJar(p)) {
                    matches.add(new ResolvedPath(p.normalize(), PathKind.JAR_FILE, spec));
                } else if (Files.isDirectory(p)) {
                    subdirs.add(p);
                }
            }
            subdirs.sort(Comparator.comparing(FileSystemPathProbe::fileName));
            for (Path sub : subdirs) {
                collectJarsRecursive(sub, matches, gaps, spec, visited);
            }
        } catch (IOException | SecurityException e) {
            gaps.add(notReadable(dir, spec, e));
        }
    }

    /** NAME_PATTERN: 마지막 세그먼트를 {@code dir} 안 regular file의 {@code *}/{@code ?} glob으로 매칭. */
    private Analyzed<List<ResolvedPath>> resolveNamePattern(Path dir, String pattern, PathSpec spec) {
        // Only regular files directly in the directory are tested, so a subdirectory never matches
        // even if its name fits the glob. kindOf sets the kind, so a matched ".jar" file is
        // JAR_FILE and anything else is OTHER_FILE.
        List<ResolvedPath> matches = new ArrayList<>();
        List<Diagnostic> gaps = new ArrayList<>();
        try {
            if (!Files.isDirectory(dir)) {
                return Analyzed.complete(List.of());
            }
            try (var stream = Files.newDirectoryStream(dir)) {
                for (Path p : stream) {
                    if (Files.isRegularFile(p) && globMatch(pattern, fileName(p))) {
                        matches.add(new ResolvedPath(p.normalize(), kindOf(p), spec));
                    }
                }
            } catch (IOException e) {
                gaps.add(notReadable(dir, spec, e));
            }
            matches.sort(Comparator.comparing(rp -> fileName(rp.absolute())));
        } catch (SecurityException e) {
            gaps.add(notReadable(dir, spec, e));
        }
        if (!gaps.isEmpty()) {
            return matches.isEmpty() ? Analyzed.notAnalyzed(List.of(), gaps)
                    : Analyzed.partial(matches, gaps);
        }
        return Analyzed.complete(matches);
    }

    /**
     * A SecurityException from any probe discards every answer. All four flags become UNKNOWN with
     * the diagnostic attached, never a partial mix.
     */
    @Override
    public PathStat stat(Path absolute) {
        requireAbsolute(absolute);
        try {
            Tri exists = Tri.of(Files.exists(absolute));
            Tri dir = Tri.of(Files.isDirectory(absolute));
            Tri readable = Tri.of(Files.isReadable(absolute));
            Tri writable = writable(absolute);
            return new PathStat(exists, dir, readable, writable, Optional.empty());
        } catch (SecurityException e) {
            Diagnostic why = notReadable(absolute, null, e);
            return new PathStat(Tri.UNKNOWN, Tri.UNKNOWN, Tri.UNKNOWN, Tri.UNKNOWN, Optional.of(why));
        }
    }

    /** writable 의미: 존재 시 쓰기 가능, 부재 시 가장 가까운 존재 조상이 쓰기 가능(조상이 없으면 NO). */
    private static Tri writable(Path absolute) {
        // Walks up through missing ancestors. Example: for "/data/out/run" where only "/data"
        // exists, the answer is whether "/data" is writable. If no ancestor exists, the loop ends
        // on null and the answer is NO.
        Path p = absolute;
        while (p != null && !Files.exists(p)) {
            p = p.getParent();
        }
        if (p == null) {
            return Tri.NO;
        }
        return Tri.of(Files.isWritable(p));
    }

    @Override
    public Outcome<Path> ensureDirectory(Path absolute) {
        requireAbsolute(absolute);
        try {
            // An existing directory returns Ok with no further file-system change, so repeated
            // calls give the same result.
            if (Files.isDirectory(absolute)) {
                return new Outcome.Ok<>(absolute.normalize());
            }
            if (Files.exists(absolute)) { // 파일 경로에 디렉터리를 만들 수 없다
                return new Outcome.Failed<>(new Diagnostic(Severity.ERROR,
                        ReasonCodes.CFG_PATH_NOT_DIRECTORY,
                        "같은 이름의 파일이 있어 디렉터리를 만들 수 없다: " + absolute,
                        null, absolute.toString(), List.of("R21-3")));
            }
            // createDirectories also creates missing parents. An I/O or security failure at any
            // level becomes a CFG_PATH_NOT_WRITABLE Failed outcome naming the exception type.
            Files.createDirectories(absolute);
            return new Outcome.Ok<>(absolute.normalize());
        } catch (IOException | SecurityException e) {
            return new Outcome.Failed<>(new Diagnostic(Severity.ERROR,
                    ReasonCodes.CFG_PATH_NOT_WRITABLE,
                    "디렉터리를 만들 수 없다: " + absolute + " (" + e.getClass().getSimpleName() + ")",
                    null, absolute.toString(), List.of("R21-3")));
        }
    }

    // ── 헬퍼 ────────────────────────────────────────────────────────────────

    private static Path toPath(String pattern, PathSpec spec) {
        Path p = Path.of(pattern);
        if (!p.isAbsolute()) {
            // 상대 패턴은 사용자 설정 고장이 아니라 호출 측 버그이므로 예외를 던진다.
            throw new IllegalArgumentException(
                    "absolutePattern 은 절대 경로여야 한다(호출 쪽 버그): "
                            + pattern + " (키 " + spec.key() + ")");
        }
        return p;
    }

    /**
     * This precondition is shared by stat and ensureDirectory, and both throw before touching the
     * file system.
     */
    private static void requireAbsolute(Path absolute) {
        if (absolute == null) {
            throw new IllegalArgumentException("absolute 는 null 일 수 없다");
        }
        if (!absolute.isAbsolute()) {
            throw new IllegalArgumentException("absolute 는 절대 경로여야 한다: " + absolute);
        }
    }

    /**
     * The directory check comes first, so a directory named "libs.jar" is DIRECTORY.
     */
    private static PathKind kindOf(Path p) {
        if (Files.isDirectory(p)) {
            return PathKind.DIRECTORY;
        }
        return isJar(p) ? PathKind.JAR_FILE : PathKind.OTHER_FILE;
    }

    private static boolean isJar(Path p) {
        // Lowercasing with the root locale makes "A.JAR" and "b.Zip" both count.
        String n = fileName(p).toLowerCase(Locale.ROOT);
        return n.endsWith(".jar") || n.endsWith(".zip");
    }

    /**
     * A path with no name element, such as the root, yields an empty string instead of null. That
     * keeps the sort comparators and glob matching free of null checks.
     */
    private static String fileName(Path p) {
        Path f = p.getFileName();
        return f == null ? "" : f.toString();
    }

    /** 읽기 불가(권한/IO)를 진단으로 번역한다 — 부재처럼 조용히 빼지 않는다. */
    private static Diagnostic notReadable(Path path, PathSpec spec, Exception e) {
        String key = spec == null ? "" : spec.key();
        String cause = e == null ? "읽기 권한 없음" : e.getClass().getSimpleName();
        return new Diagnostic(Severity.ERROR, ReasonCodes.CFG_PATH_NOT_READABLE,
                "경로를 읽을 수 없다(없음이 아니라 못 봄): " + path + " (" + cause + ")",
                new SourceLocation("", 0, 0, Origin.CONFIG), path.toString(), List.of("R21-3"));
    }

    /** 간단한 glob 매처: {@code *} = 임의 길이(0 포함), {@code ?} = 문자 1개. */
    private static boolean globMatch(String pattern, String name) {
        return globMatch(pattern, 0, name, 0);
    }

    /**
     * A literal or '?' advances both indexes by one. A '*' in mid-pattern tries every split point
     * k from si to the end of the name and recurses on the rest of the pattern. Example:
     * "lib-?.jar" matches "lib-1.jar" but not "lib-10.jar". "a*.jar" matches "abc.jar" once k
     * reaches the '.'.
     */
    private static boolean globMatch(String pat, int pi, String s, int si) {
        while (pi < pat.length()) {
            char pc = pat.charAt(pi);
            if (pc == '*') {
                if (pi + 1 == pat.length()) {
                    return true; // 후미 '*' → 나머지를 소비
                }
                for (int k = si; k <= s.length(); k++) {
                    if (globMatch(pat, pi + 1, s, k)) {
                        return true;
                    }
                }
                return false;
            } else if (si >= s.length()) {
                return false;
            } else if (pc != '?' && pc != s.charAt(si)) {
                return false;
            }
            pi++;
            si++;
        }
        // The pattern is used up, so the match holds only if the name is used up too.
        return si == s.length();
    }
}
