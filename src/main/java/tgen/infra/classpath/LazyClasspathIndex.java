/*
 * Builds a name-only index of a build path made of class directories and jar files when
 * constructed, then answers type lookups by reading class bytes on demand and passing them to the
 * supplied ClassFileReader. The constructor walks each path once and maps dotted binary names to
 * ClassLocation objects that remember where the bytes live. It also records one ClasspathEntryInfo
 * per path and diagnostics for missing, unreadable, rejected or duplicate entries. Whether every
 * path was read fully fixes a coverage value, and that value decides how misses are reported.
 * Names absent from the build path fall through to JdkLibrary, which appends to the same
 * diagnostics list.
 */
package tgen.infra.classpath;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import tgen.domain.code.TypeModel;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.Tri;
import tgen.spi.ClassFileReader;
import tgen.spi.ClasspathEntryInfo;
import tgen.spi.ClasspathEntryKind;
import tgen.spi.ClasspathIndex;
import tgen.spi.EntryReadStatus;

/**
 * {@link ClasspathIndex} 구현.
 *
 * <h2>결정 규칙</h2>
 * <ol>
 *   <li>생성자가 빌드 경로를 <b>경로(이름) 수준</b>으로만 인덱싱한다. class 바이트는 {@link #find} 시점에
 *       lazy로 읽는다.</li>
 *   <li>읽기 실패는 {@code Outcome.Failed}(reasonCode 포함 Diagnostic)로, 관측 불가/없음은
 *       {@code NotFound}/{@code Unresolved}로 표현한다.</li>
 *   <li><b>coverage</b> = {@code Analyzed.Completeness}. 인덱스가 PARTIAL 이어도 find-hit 는 정확하다.
 *       find-miss 만 모호 → COMPLETE 면 {@code NotFound}, 아니면 {@code Unresolved}.</li>
 *   <li><b>중첩 아카이브</b>(BOOT-INF/WEB-INF/lib)는 {@code REJECTED} + ERROR 진단
 *       ({@code CLS_NESTED_ARCHIVE_UNSUPPORTED}, 풀어서 디렉터리 경로로 넣으라고 안내).</li>
 *   <li><b>JDK</b> — {@code targetJdkHome} 이 있으면 그 JDK 의 {@code rt.jar}/{@code jrt}/{@code jmods}에서
 *       읽고, 없으면 <b>실행 JDK 의 런타임 이미지를 fallback</b> 하며 INFO
 *       {@code CLS_JDK_FALLBACK_RUNTIME} 를 한 번 부기한다.</li>
 * </ol>
 */
public final class LazyClasspathIndex implements ClasspathIndex {

    /** 중첩 아카이브로 간주할 내부 경로 접두어. */
    private static final String[] NESTED_MARKERS = {"BOOT-INF/", "WEB-INF/lib/"};

    /**
     * Turns raw class bytes plus a location label into the Outcome that find returns; this class
     * never parses bytes itself.
     */
    private final ClassFileReader reader;
    /** binaryName(점표기) → 위치. 첫 등장 고정(중복은 Diagnostic 으로 부기). */
    private final Map<String, ClassLocation> nameIndex = new LinkedHashMap<>();
    /**
     * Holds exactly one entry per constructor path, in path order: every branch of indexEntry adds
     * one, whether it succeeds, fails or rejects.
     */
    private final List<ClasspathEntryInfo> entryInfos = new ArrayList<>();
    /**
     * Also handed to JdkLibrary as its sink, which adds the running-JDK fallback note there when
     * no target JDK home is given.
     */
    private final List<Diagnostic> indexDiagnostics = new ArrayList<>();
    /**
     * Fixed once in the constructor: NOT_ANALYZED for an empty path list, PARTIAL if any entry
     * returned false, otherwise COMPLETE.
     */
    private final Analyzed.Completeness coverage;
    private final JdkLibrary jdkLibrary;

    /**
     * With no target JDK home, JDK lookups use the running runtime and log the fallback note once.
     */
    public LazyClasspathIndex(List<Path> paths, ClassFileReader reader) {
        this(paths, reader, Optional.empty());
    }

    /**
     * Order matters: entries are indexed first, then JdkLibrary is built on the shared diagnostics
     * list, and only then is coverage chosen from the results.
     */
    public LazyClasspathIndex(List<Path> paths, ClassFileReader reader, Optional<Path> targetJdkHome) {
        if (paths == null) {
            throw new IllegalArgumentException("paths 는 null 일 수 없다(없으면 빈 목록)");
        }
        if (reader == null) {
            throw new IllegalArgumentException("reader 는 null 일 수 없다");
        }
        if (targetJdkHome == null) {
            throw new IllegalArgumentException("targetJdkHome 은 null 일 수 없다(없으면 Optional.empty())");
        }
        this.reader = reader;
        boolean partial = false;
        for (Path p : paths) {
            // indexEntry is called before partial is combined, so a failed entry does not stop
            // later paths from being indexed.
            boolean ok = indexEntry(p);
            partial = partial || !ok;
        }
        // Passes the live indexDiagnostics list, not a copy, so the fallback note lands where
        // indexDiagnostics() can report it.
        this.jdkLibrary = new JdkLibrary(targetJdkHome, indexDiagnostics);
        if (paths.isEmpty()) {
            // 빈 경로 목록은 '타입 없음'이 아니라 빌드 경로를 못 넘긴 축소 모드로 보고 NOT_ANALYZED 로 둔다.
            // 그러면 find-miss 는 NotFound 가 아니라 Unresolved 가 된다.
            this.coverage = Analyzed.Completeness.NOT_ANALYZED;
            indexDiagnostics.add(diag(Severity.WARN, ReasonCodes.CLS_NO_BUILD_PATH,
                    "빌드 경로가 비어 축소 모드(COMPLETE 아님 — find 는 Unresolved)", ""));
        } else {
            // A jar rejected as a nested archive also returns false, so one rejected jar alone
            // makes the whole index PARTIAL.
            this.coverage = partial ? Analyzed.Completeness.PARTIAL : Analyzed.Completeness.COMPLETE;
        }
    }

    // ---------------------------------------------------------------------------------
    // ClasspathIndex
    // ---------------------------------------------------------------------------------

    @Override
    public Outcome<TypeModel> find(QualifiedName fqcn) {
        if (fqcn == null) throw new IllegalArgumentException("fqcn 은 null 일 수 없다");
        // Index keys come from file paths with '/' replaced by '.', so a nested class in
        // com/a/Outer$Inner.class is keyed as com.a.Outer$Inner.
        String binary = fqcn.binaryName();
        ClassLocation loc = nameIndex.get(binary);
        if (loc != null) {
            // Bytes are read only now, not at indexing time; every hit reopens the directory file
            // or jar.
            byte[] bytes = loc.read();
            // Duplicates were dropped at index time, so an unreadable first location is not
            // retried in later entries or the JDK.
            if (bytes == null) {
                return new Outcome.Failed<>(diag(Severity.WARN, ReasonCodes.CLS_ENTRY_UNREADABLE,
                        "색인된 class 를 읽지 못함: " + binary, loc.label()));
            }
            return reader.read(bytes, loc.label());
        }
        // 빌드 경로 미스 → JDK 조사.
        Optional<byte[]> jdk = jdkLibrary.read(binary.replace('.', '/'));
        // The JDK is checked whatever the coverage, so JDK types resolve even in the empty-path
        // NOT_ANALYZED mode.
        if (jdk.isPresent()) {
            return reader.read(jdk.get(), "jdk:/" + binary);
        }
        // 빌드 경로에서 못 찾음: COMPLETE 면 NotFound, 아니면 Unresolved.
        if (coverage == Analyzed.Completeness.COMPLETE) {
            // 어느 엔트리에서 찾았는지 목록을 함께 내린다.
            return new Outcome.NotFound<>(binary, searchedLabels());
        }
        // PARTIAL and NOT_ANALYZED both end here, with an empty second list.
        return new Outcome.Unresolved<>(diag(Severity.WARN, ReasonCodes.TYPE_UNRESOLVED_PARTIAL_CLASSPATH,
                "색인이 완전하지 않아(" + coverage + ") 타입을 확정할 수 없다: " + binary, binary), List.of());
    }

    /**
     * Scans only build-path classes, one pass over the whole index per call; JDK types never make
     * the answer YES.
     */
    @Override
    public Tri packageExists(String pkg) {
        if (pkg == null) throw new IllegalArgumentException("pkg 는 null 일 수 없다");
        for (ClassLocation loc : nameIndex.values()) {
            if (loc.packageName().equals(pkg)) {
                return Tri.YES; // 1개라도 있으면 YES 는 항상 맞다.
            }
        }
        // 못 찾음: COMPLETE 일 때만 NO, 아니면 UNKNOWN(보수적).
        return coverage == Analyzed.Completeness.COMPLETE ? Tri.NO : Tri.UNKNOWN;
    }

    /**
     * Results follow index insertion order: path order first, then sorted file order within
     * directories and enumeration order within jars.
     */
    @Override
    public Analyzed<List<QualifiedName>> typesInPackage(String pkg) {
        if (pkg == null) throw new IllegalArgumentException("pkg 는 null 일 수 없다");
        List<QualifiedName> types = new ArrayList<>();
        for (ClassLocation loc : nameIndex.values()) {
            if (loc.packageName().equals(pkg)) {
                types.add(loc.qname());
            }
        }
        // PARTIAL keeps whatever was found but attaches a warning; the default branch covers
        // NOT_ANALYZED and returns an empty list.
        return switch (coverage) {
            case COMPLETE -> Analyzed.complete(types);
            case PARTIAL -> Analyzed.partial(types, List.of(diag(Severity.WARN,
                    ReasonCodes.TYPE_UNRESOLVED_PARTIAL_CLASSPATH,
                    "색인이 PARTIAL 이라 패키지 타입 목록이 완전하지 않을 수 있다: " + pkg, pkg)));
            default -> Analyzed.notAnalyzed(List.of(), List.of(diag(Severity.WARN,
                    ReasonCodes.CLS_NO_BUILD_PATH,
                    "빌드 경로 없음(축소 모드) — 패키지 타입을 보지 못함: " + pkg, pkg)));
        };
    }

    @Override
    public List<ClasspathEntryInfo> entries() {
        // Returns a snapshot, so callers cannot alter the index's own list.
        return List.copyOf(entryInfos);
    }

    @Override
    public Analyzed.Completeness coverage() {
        return coverage;
    }

    /** 인덱싱 중 부기된 진단(REJECTED + ERROR, 읽기 실패, 중복 등). */
    @Override
    public List<Diagnostic> indexDiagnostics() {
        // The JDK fallback note is added at construction, so even the first snapshot carries it.
        return List.copyOf(indexDiagnostics);
    }

    // ---------------------------------------------------------------------------------
    // 인덱싱 — 엔트리별
    // ---------------------------------------------------------------------------------

    /** 한 엔트리를 색인에 등록 시도한다. 엔트리를 끝까지 읽었으면 {@code true}. */
    private boolean indexEntry(Path path) {
        // A null or missing path still produces an entry info, so entries() stays aligned one to
        // one with the input paths.
        if (path == null || !Files.exists(path)) {
            entryInfos.add(unreadable(path, "경로가 없음"));
            indexDiagnostics.add(diag(Severity.WARN, ReasonCodes.CLS_ENTRY_UNREADABLE,
                    "빌드 경로 항목이 없음: " + path, String.valueOf(path)));
            return false;
        }
        if (Files.isDirectory(path)) {
            return indexDirectory(path);
        }
        // Any existing non-directory is treated as a jar; a file that is not a readable archive
        // ends up UNREADABLE through indexJar's catch.
        return indexJar(path);
    }

    private boolean indexDirectory(Path root) {
        int count = 0;
        try (Stream<Path> walk = Files.walk(root)) {
            // Sorting the full walk makes index order, and so typesInPackage order, stable across
            // runs.
            List<Path> classFiles = walk.filter(Files::isRegularFile)
                    .filter(p -> p.getFileName().toString().endsWith(".class"))
                    .sorted()
                    .toList();
            for (Path cf : classFiles) {
                // Backslash separators are normalised so keys look the same on every platform.
                String rel = root.relativize(cf).toString().replace('\\', '/');
                // binaryName = rel('/'→'.', .class 제거)
                String binary = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
                // The label uses root!/rel so that FileClassLocation can cut the relative path
                // back out after the !/ marker.
                String label = root + "!/" + rel;
                if (addToIndex(binary, new FileClassLocation(cf, label))) {
                    // count counts only names newly added to the index; duplicates already claimed
                    // by an earlier path are not counted.
                    count++;
                }
            }
        } catch (IOException e) {
            entryInfos.add(unreadable(root, "디렉터리를 훑지 못함: " + e.getMessage()));
            indexDiagnostics.add(diag(Severity.WARN, ReasonCodes.CLS_ENTRY_UNREADABLE,
                    "디렉터리를 훑지 못함: " + root + " (" + e.getMessage() + ")", root.toString()));
            return false;
        }
        entryInfos.add(new ClasspathEntryInfo(root, ClasspathEntryKind.CLASS_DIRECTORY,
                fileName(root), Map.of(), Optional.empty(), EntryReadStatus.READ, count, Optional.empty()));
        return true;
    }

    /**
     * Reads the archive in two passes so that a jar found to be nested is rejected before any of
     * its classes enter the index.
     */
    private boolean indexJar(Path jar) {
        try (JarFile jf = new JarFile(jar.toFile())) {
            // 중첩 아카이브 감지 — REJECTED + ERROR, 색인에 넣지 않는다.
            Enumeration<JarEntry> probe = jf.entries();
            while (probe.hasMoreElements()) {
                String n = probe.nextElement().getName();
                for (String marker : NESTED_MARKERS) {
                    // One matching entry name anywhere in the jar is enough to reject the whole
                    // jar with an ERROR diagnostic stored on the entry info.
                    if (n.startsWith(marker)) {
                        Diagnostic d = diag(Severity.ERROR, ReasonCodes.CLS_NESTED_ARCHIVE_UNSUPPORTED,
                                "중첩 아카이브(실행형 jar/war)는 직접 받지 않는다 — 풀어서 디렉터리로 지정하라: "
                                        + jar + " (" + n + ")", jar.toString());
                        indexDiagnostics.add(d);
                        entryInfos.add(new ClasspathEntryInfo(jar, ClasspathEntryKind.JAR, fileName(jar),
                                Map.of(), Optional.empty(), EntryReadStatus.REJECTED, 0, Optional.of(d)));
                        return false;
                    }
                }
            }
            int count = 0;
            // A fresh enumeration is needed because the probe pass used up the first one.
            Enumeration<JarEntry> entries = jf.entries();
            while (entries.hasMoreElements()) {
                JarEntry e = entries.nextElement();
                String n = e.getName();
                if (e.isDirectory() || !n.endsWith(".class")) {
                    continue;
                }
                // Without this skip, META-INF/versions/11/com/a/X.class would be indexed under the
                // bogus name META-INF.versions.11.com.a.X.
                if (n.startsWith("META-INF/versions/")) {
                    continue; // multi-release 버전 경로는 색인하지 않는다.
                }
                String binary = n.substring(0, n.length() - ".class".length()).replace('/', '.');
                String label = jar + "!/" + n;
                if (addToIndex(binary, new JarClassLocation(jar, n, label))) {
                    count++;
                }
            }
            // Manifest and pom hints are read after the classes, so an exception here still marks
            // the jar UNREADABLE even though its classes stay indexed.
            Map<String, String> manifest = readManifest(jf);
            Optional<String> pomVersion = readPomVersion(jf);
            entryInfos.add(new ClasspathEntryInfo(jar, ClasspathEntryKind.JAR, fileName(jar),
                    manifest, pomVersion, EntryReadStatus.READ, count, Optional.empty()));
            return true;
        } catch (IOException | RuntimeException e) {
            Diagnostic d = diag(Severity.WARN, ReasonCodes.CLS_ENTRY_UNREADABLE,
                    "jar 를 읽지 못함: " + jar + " (" + e.getClass().getSimpleName() + ")", jar.toString());
            indexDiagnostics.add(d);
            entryInfos.add(new ClasspathEntryInfo(jar, ClasspathEntryKind.JAR, fileName(jar),
                    Map.of(), Optional.empty(), EntryReadStatus.UNREADABLE, 0, Optional.of(d)));
            return false;
        }
    }

    /** 색인 등록 — 첫 등장 고정. 중복은 키를 건드리지 않고 INFO 로 부기한다. */
    private boolean addToIndex(String binary, ClassLocation loc) {
        // The first path in order wins: if a.jar and b.jar both hold com.a.X, a.jar's copy is used
        // and the INFO names b.jar's location.
        if (nameIndex.containsKey(binary)) {
            indexDiagnostics.add(diag(Severity.INFO, ReasonCodes.CLS_DUPLICATE_TYPE,
                    "같은 타입이 여러 항목에 있어 첫 항목을 쓴다: " + binary, loc.label()));
            return false;
        }
        nameIndex.put(binary, loc);
        return true;
    }

    // ---------------------------------------------------------------------------------
    // manifest / pom 힌트
    // ---------------------------------------------------------------------------------

    private static Map<String, String> readManifest(JarFile jf) throws IOException {
        // A jar without a manifest yields an empty map rather than null.
        Manifest mf = jf.getManifest();
        if (mf == null) {
            return Map.of();
        }
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<Object, Object> e : mf.getMainAttributes().entrySet()) {
            // Keys are the main-attribute names turned into strings, and values are stringified as
            // they are.
            out.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        return out;
    }

    /**
     * Returns the version from the first pom.properties entry under META-INF/maven that has one;
     * an entry without a version is skipped.
     */
    private static Optional<String> readPomVersion(JarFile jf) {
        Enumeration<JarEntry> entries = jf.entries();
        while (entries.hasMoreElements()) {
            JarEntry e = entries.nextElement();
            String n = e.getName();
            if (n.startsWith("META-INF/maven/") && n.endsWith("/pom.properties")) {
                try (InputStream in = jf.getInputStream(e)) {
                    Properties props = new Properties();
                    props.load(in);
                    String v = props.getProperty("version");
                    if (v != null) {
                        return Optional.of(v);
                    }
                } catch (IOException ignored) {
                    // A read error on any pom.properties entry stops the search at once with an
                    // empty result.
                    return Optional.empty();
                }
            }
        }
        return Optional.empty();
    }

    // ---------------------------------------------------------------------------------
    // 헬퍼
    // ---------------------------------------------------------------------------------

    /** 찾아본 엔트리 목록(경로 + 읽기 상태). */
    private List<String> searchedLabels() {
        List<String> labels = new ArrayList<>();
        for (ClasspathEntryInfo e : entryInfos) {
            // Each label is the path followed by its read status in brackets, e.g. /lib/a.jar
            // [READ].
            labels.add(e.path() + " [" + e.status() + "]");
        }
        if (labels.isEmpty()) {
            labels.add("(빌드 경로 없음)");
        }
        return labels;
    }

    /**
     * Builds the entry info for a path that could not be read, carrying its own diagnostic
     * separately from the one indexEntry adds to indexDiagnostics.
     */
    private ClasspathEntryInfo unreadable(Path path, String why) {
        Diagnostic d = diag(Severity.WARN, ReasonCodes.CLS_ENTRY_UNREADABLE, why + ": " + path, String.valueOf(path));
        // A null path is replaced with the current directory so the entry info always holds a
        // path; the kind is always CLASS_DIRECTORY.
        Path p = path == null ? Paths.get(".") : path;
        return new ClasspathEntryInfo(p, ClasspathEntryKind.CLASS_DIRECTORY, fileName(p),
                Map.of(), Optional.empty(), EntryReadStatus.UNREADABLE, 0, Optional.of(d));
    }

    private static String fileName(Path p) {
        Path n = p.getFileName();
        // A root path has no file name, so the name falls back to an empty string.
        return n == null ? "" : n.toString();
    }

    private static Diagnostic diag(Severity sev, ReasonCode code, String msg, String subject) {
        // The cause slot is always null, a null subject becomes an empty string, and every
        // diagnostic carries the same fixed reference list.
        return new Diagnostic(sev, code, msg, null, subject == null ? "" : subject, List.of("R1-2"));
    }

    // ---------------------------------------------------------------------------------
    // class 위치 모델 (디렉터리 / jar 를 같은 모양으로 다룬다)
    // ---------------------------------------------------------------------------------

    /** 색인 한 칸 — class 바이트를 lazy 로 읽어낸다. */
    private interface ClassLocation {
        /** 바이트 읽기. 못 읽으면 {@code null}(호출자가 ENTRY_UNREADABLE Failed 로 처리). */
        byte[] read();

        /** 위치 라벨(경로!/엔트리). */
        String label();

        /** 이 class 의 qualified name(패키지 + simple 중첩 chain). */
        QualifiedName qname();

        /**
         * Derived from the qualified name, so packageExists and typesInPackage compare against the
         * package part only, never against nested class names.
         */
        default String packageName() {
            return qname().packageName();
        }
    }

    /**
     * binaryName('.' 구분 + '$' 중첩)에서 qualified name 을 구성한다.
     */
    private static QualifiedName qnameFromBinary(String binary) {
        // Example: com.a.Outer$Inner splits at the last dot into package com.a and class part
        // Outer$Inner, giving simples [Outer, Inner].
        int lastDot = binary.lastIndexOf('.');
        // A name without any dot lands in the default package as an empty string.
        String pkg = lastDot < 0 ? "" : binary.substring(0, lastDot);
        String classPart = lastDot < 0 ? binary : binary.substring(lastDot + 1);
        List<String> simples = new ArrayList<>();
        // The -1 limit keeps trailing empty pieces, which are then dropped, so Foo$ yields just
        // [Foo].
        for (String s : classPart.split("\\$", -1)) {
            if (!s.isEmpty()) {
                simples.add(s);
            }
        }
        // If every piece was empty, as with $$, the whole class part is kept as a single simple
        // name so the list is never empty.
        if (simples.isEmpty()) {
            simples.add(classPart);
        }
        return new QualifiedName(pkg, simples);
    }

    /** 빌드 경로 디렉터리 안의 class 파일. */
    private static final class FileClassLocation implements ClassLocation {
        private final Path file;
        private final String label;
        private final QualifiedName qname;

        FileClassLocation(Path file, String label) {
            this.file = file;
            this.label = label;
            // label 의 '!/' 뒤가 엔트리 내부경로. 거기서 qname 유도.
            String rel = label.substring(label.indexOf("!/") + 2);
            this.qname = LazyClasspathIndex.qnameFromBinary(
                    rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
        }

        @Override
        public byte[] read() {
            try {
                // Reads the whole file every call; nothing is cached between finds.
                return Files.readAllBytes(file);
            } catch (IOException e) {
                // An I/O failure becomes null, which find turns into a Failed outcome.
                return null;
            }
        }

        @Override
        public String label() {
            return label;
        }

        @Override
        public QualifiedName qname() {
            return qname;
        }
    }

    /** jar 엔트리인 class(플랫, 중첩 아카이브 아님). */
    private static final class JarClassLocation implements ClassLocation {
        private final Path jar;
        private final String entryName;
        private final String label;
        private final QualifiedName qname;

        JarClassLocation(Path jar, String entryName, String label) {
            this.jar = jar;
            this.entryName = entryName;
            this.label = label;
            this.qname = LazyClasspathIndex.qnameFromBinary(
                    entryName.substring(0, entryName.length() - ".class".length()).replace('/', '.'));
        }

        @Override
        public byte[] read() {
            // Opens and closes the jar on every read, so no jar handle stays open between lookups.
            try (JarFile jf = new JarFile(jar.toFile())) {
                JarEntry e = jf.getJarEntry(entryName);
                // Returns null if the entry has disappeared since indexing, which find reports as
                // unreadable.
                if (e == null) {
                    return null;
                }
                try (InputStream in = jf.getInputStream(e)) {
                    return in.readAllBytes();
                }
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public String label() {
            return label;
        }

        @Override
        public QualifiedName qname() {
            return qname;
        }
    }

    // ---------------------------------------------------------------------------------
    // JDK 조사 (대상 JDK 홈 → rt.jar/jrt/jmods, 없으면 실행 JDK fallback)
    // ---------------------------------------------------------------------------------

    /**
     * JDK class 조사. {@code targetJdkHome} 이 있으면 그 JDK 의 {@code rt.jar}, {@code jrt} 모듈 경로,
     * {@code jmods} 순으로 {@code internalName}(슬래시표기) {@code .class} 바이트를 읽는다.
     * 대상 JDK 홈이 없으면 <b>실행 JDK 의 런타임 이미지를 fallback</b> 하고,
     * 그 사실을 INFO {@code CLS_JDK_FALLBACK_RUNTIME} 로 한 번 부기한다.
     */
    private static final class JdkLibrary {
        private final Optional<Path> home;
        private final List<Diagnostic> sink;
        /**
         * 이름별 조사 결과(없음 포함). S5 의 타입 해석은 같은 이름(같은 패키지 후보·java.lang)을 거듭
         * 묻고, 대상 홈 조사는 한 번마다 jrt 파일시스템을 열고 jmods 를 훑으므로 한 번만 조사한다.
         */
        private final Map<String, Optional<byte[]>> seen = new ConcurrentHashMap<>();

        JdkLibrary(Optional<Path> home, List<Diagnostic> sink) {
            this.home = home;
            this.sink = sink;
            // 홈 유무는 생성 시 정해지므로 fallback 도 여기서 한 번 부기한다 — 색인 단계 결과에 실리도록.
            if (home.isEmpty()) {
                sink.add(new Diagnostic(Severity.INFO, ReasonCodes.CLS_JDK_FALLBACK_RUNTIME,
                        "대상 JDK 홈이 없어 실행 JDK 의 런타임 이미지를 쓴다(옛 API 는 미해석일 수 있음)",
                        null, "", List.of("R1-2")));
            }
        }

        Optional<byte[]> read(String internalName) {
            return seen.computeIfAbsent(internalName, this::lookup);
        }

        private Optional<byte[]> lookup(String internalName) {
            // With a target home present, the running runtime is never consulted, even when the
            // target lookup misses.
            if (home.isPresent()) {
                return readFromHome(home.get(), internalName);
            }
            // 실행 JDK 런타임 이미지 fallback.
            return readFromExecutionRuntime(internalName);
        }

        private Optional<byte[]> readFromHome(Path h, String internalName) {
            // JDK8 계열: jre/lib/rt.jar 또는 lib/rt.jar.
            for (Path rt : List.of(h.resolve("jre/lib/rt.jar"), h.resolve("lib/rt.jar"))) {
                if (Files.exists(rt)) {
                    return readJarEntry(rt, internalName + ".class");
                }
            }
            // 9+: 우선 JRT 파일시스템 시도.
            Optional<byte[]> viaJrt = readFromJrtHome(h, internalName);
            if (viaJrt.isPresent()) {
                return viaJrt;
            }
            // jmods 폴백(jmods/*.jmod 안의 classes/…).
            return readFromJmods(h, internalName);
        }

        private Optional<byte[]> readFromJrtHome(Path h, String internalName) {
            try {
                // Creates a separate jrt filesystem bound to the target home through java.home; it
                // is closed in the finally block after this single lookup, so each call opens it
                // again.
                FileSystem fs = FileSystems.newFileSystem(URI.create("jrt:/"),
                        Map.of("java.home", h.toString()));
                try {
                    return findInJrt(fs, internalName);
                } finally {
                    fs.close();
                }
            } catch (IOException | RuntimeException e) {
                return Optional.empty();
            }
        }

        private Optional<byte[]> readFromJmods(Path h, String internalName) {
            Path jmods = h.resolve("jmods");
            if (!Files.isDirectory(jmods)) {
                return Optional.empty();
            }
            // Every .jmod file is opened in listing order and the first one holding the class
            // wins.
            try (Stream<Path> mods = Files.list(jmods)) {
                for (Path jmod : mods.filter(p -> p.toString().endsWith(".jmod")).toList()) {
                    // Class files inside a jmod sit under a classes/ prefix, e.g.
                    // classes/java/lang/String.class.
                    Optional<byte[]> b = readJarEntry(jmod, "classes/" + internalName + ".class");
                    if (b.isPresent()) {
                        return b;
                    }
                }
            } catch (IOException e) {
                return Optional.empty();
            }
            return Optional.empty();
        }

        private Optional<byte[]> readFromExecutionRuntime(String internalName) {
            try {
                // Fetches the running JVM's existing jrt filesystem rather than creating one, so
                // it is not closed here.
                FileSystem fs = FileSystems.getFileSystem(URI.create("jrt:/"));
                return findInJrt(fs, internalName);
            } catch (RuntimeException e) {
                return Optional.empty();
            }
        }

        private Optional<byte[]> findInJrt(FileSystem fs, String internalName) {
            // Class files are at /modules/<module>/<internal>.class, e.g. java/lang/String
            // resolves to /modules/java.base/java/lang/String.class.
            Path modules = fs.getPath("/modules");
            if (!Files.isDirectory(modules)) {
                return Optional.empty();
            }
            try (Stream<Path> mods = Files.list(modules)) {
                // Modules are checked in listing order; the first module holding the class wins.
                for (Path module : mods.toList()) {
                    Path cls = module.resolve(internalName + ".class");
                    if (Files.exists(cls)) {
                        return Optional.of(Files.readAllBytes(cls));
                    }
                }
            } catch (IOException e) {
                return Optional.empty();
            }
            return Optional.empty();
        }

        /**
         * Shared by the rt.jar and jmod paths: a missing entry or any I/O error both give an empty
         * result, so callers cannot tell them apart.
         */
        private static Optional<byte[]> readJarEntry(Path jar, String entryName) {
            try (JarFile jf = new JarFile(jar.toFile())) {
                JarEntry e = jf.getJarEntry(entryName);
                if (e == null) {
                    return Optional.empty();
                }
                try (InputStream in = jf.getInputStream(e)) {
                    return Optional.of(in.readAllBytes());
                }
            } catch (IOException e) {
                return Optional.empty();
            }
        }
    }
}
