/*
 * Writes each generated test source that passed self-check to the configured output root through
 * the injected writer, and records an outcome for every source. execute reads the GENERATED,
 * CHECKED and CONFIG slots. It fails the stage fatally when the output root is unset or cannot be
 * created, then walks the generated list once, counting successes and tallying failures by reason
 * code. After that it scans the output root for marked files outside this plan and reports each as
 * INFO. The per-file outcomes are put into the WRITES slot.
 */
package tgen.app.stage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.RunMode;
import tgen.app.Slots;
import tgen.app.StageFatalException;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.output.GeneratedSource;
import tgen.domain.output.OverwritePolicy;
import tgen.domain.output.WriteOutcome;
import tgen.domain.output.WriteStatus;
import tgen.spi.TestSourceWriter;

/**
 * <b>WriteFilesStage</b> — 자기 검증을 통과한 산출물을 출력 루트에 기록한다.
 *
 * <p>{@code CHECKED} 슬롯에 올라온 산출물만 주입받은 {@link TestSourceWriter}로 쓰고, 자기 검증을
 * 통과하지 못한 생성물은 쓰지 않고 {@link ReasonCodes#GEN_SYNTAX_CHECK_FAILED} 진단을 남긴 뒤 건너뛴다.
 *
 * <p><b>stale-generated 식별</b>: 이번 계획의 생성물 상대 경로 집합(plannedPaths)에 없으면서 첫 줄에
 * 자기 생성 마커(body-sha256)를 가진 {@code .java} 파일은 잔재로 보고 INFO 진단만 남기며
 * <b>삭제하지 않는다</b>. 마커가 없는 사람 코드는 자연히 제외된다. DRY_RUN이면 출력 루트를 만들지 않고
 * 스캔도 생략한다.
 *
 * <p>OverwritePolicy: config {@code output.overwrite} 값(skip/safe/overwrite/backup, 대소문자 무시)을
 * {@link OverwritePolicy}로 매핑해 쓰기에 전달한다. 비었거나 알 수 없는 값은 {@link OverwritePolicy#SAFE}.
 */
public final class WriteFilesStage implements PipelineStage {

    /**
     * One port instance handles every write in every run of this stage; it is never null because
     * the constructor rejects null.
     */
    private final TestSourceWriter writer;

    /**
     * @param writer 출력 파일 쓰기 port
     */
    public WriteFilesStage(TestSourceWriter writer) {
        // Rejecting null here makes a wiring mistake fail when the stage is built, not on its
        // first execute.
        if (writer == null) {
            throw new IllegalArgumentException("writer 는 null 일 수 없다");
        }
        this.writer = writer;
    }

    @Override
    public StageId id() {
        return StageId.S14;
    }

    @Override
    public Granularity granularity() {
        return Granularity.PER_CLASS;
    }

    @Override
    public StageResult execute(RunContext ctx) throws StageFatalException {
        List<GeneratedSource> generated = ctx.get(Slots.GENERATED);
        List<GeneratedSource> checked = ctx.get(Slots.CHECKED);
        GeneratorConfig config = ctx.get(Slots.CONFIG);
        // A dry run still calls the writer, which receives this flag, but this stage neither
        // creates the output root nor scans it.
        boolean dryRun = ctx.request().mode() == RunMode.DRY_RUN;

        // Resolved once, so every write in this run uses the same policy.
        OverwritePolicy policy = overwritePolicy(config.output().overwrite());
        // Resolved even in dry runs, so an empty output.dir fails the stage fatally before any
        // source is handled. Relative paths resolve against base.dir, the folder the loader
        // checked them against.
        Path baseDir = ctx.request().workDir().resolve(config.input().baseDir());
        Path outputRoot = resolveOutputRoot(baseDir, config.output().dir());
        if (!dryRun) {
            // Must come before the first write, because it creates the root with any missing
            // parents and checks that it is writable.
            ensureWritable(outputRoot);
        }
        // output.backupDir 를 base.dir 기준 절대 백업 루트로 해석한다. 비었으면 null.
        Path backupRoot = resolveBackup(baseDir, config.output().backupDir());
        boolean sideFile = config.output().sideFile();
        // Matching is by relative path: a generated source counts as checked when some checked
        // source has the same path. The set makes each lookup in the loop below constant-time.
        Set<String> checkedPaths = new LinkedHashSet<>();
        for (GeneratedSource g : checked) {
            checkedPaths.add(g.relativePath());
        }

        List<WriteOutcome> writes = new ArrayList<>();
        List<Diagnostic> diags = new ArrayList<>();
        Set<String> plannedPaths = new LinkedHashSet<>(); // 이번 계획의 생성물 상대 경로(stale 식별 기준)
        int wrote = 0;
        // Counts failed outcomes per reason code in first-seen order. For example, two unchecked
        // sources and one write failing without a diagnostic give {GEN_SYNTAX_CHECK_FAILED=2,
        // OUT_WRITE_FAILED=1}.
        Map<ReasonCode, Integer> dropped = new LinkedHashMap<>();

        for (GeneratedSource g : generated) {
            // Every generated path is added, including ones that will not be written, so a marked
            // file already at such a path is never reported as stale.
            plannedPaths.add(g.relativePath());
            WriteOutcome w;
            // An unchecked source gets a FAILED outcome carrying an ERROR diagnostic, and the
            // writer never sees it.
            if (!checkedPaths.contains(g.relativePath())) {
                // 검증을 통과하지 않은 산출물은 쓰지 않는다(깨진 코드가 디스크에 남지 않게).
                w = new WriteOutcome(g.relativePath(), WriteStatus.FAILED,
                    Optional.of(new Diagnostic(Severity.ERROR, ReasonCodes.GEN_SYNTAX_CHECK_FAILED,
                        "자기 검증 실패로 쓰지 않음: " + g.testClass().sourceName(), null,
                        g.testClass().sourceName(), List.of())));
            } else {
                // The writer's outcome decides success; its diagnostic, if any, becomes the reason
                // key for a drop.
                w = writer.write(g, outputRoot, policy, backupRoot, sideFile, dryRun);
            }
            writes.add(w);
            w.diagnostic().ifPresent(diags::add);
            // Each generated source lands either in wrote or in exactly one dropped bucket, so
            // wrote plus all dropped counts equals generated.size().
            if (isSuccess(w.status())) {
                wrote++;
            } else {
                dropped.merge(reasonOf(w), 1, Integer::sum);
            }
        }

        // stale-generated 식별: 이번 계획 대상이 아닌데 자기 생성물 마커를 가진 파일은 잔재.
        // 보고만 하고 삭제하지 않는다. DRY_RUN은 디스크를 스캔하지 않는다.
        if (!dryRun) {
            // The stale list arrives sorted, so these INFO diagnostics follow path order after the
            // per-file diagnostics.
            for (String staleRel : findStaleGenerated(outputRoot, plannedPaths)) {
                diags.add(new Diagnostic(Severity.INFO, ReasonCodes.OUT_STALE_GENERATED,
                    "이번 계획에 없는 생성 표식 파일(지우지 않음 — 삭제는 사람이): " + staleRel,
                    null, staleRel, List.of()));
            }
        }

        // Outcomes keep generated order and include the FAILED entries for sources that were never
        // written.
        ctx.put(Slots.WRITES, writes, id());
        return new StageResult(id(), generated.size(), wrote, dropped, diags);
    }

    /** {@code output.backupDir} 를 base.dir 기준 절대 백업 루트로 해석한다. 비었으면 null. */
    private static Path resolveBackup(Path baseDir, String backupDir) {
        if (backupDir == null || backupDir.isEmpty()) {
            return null;
        }
        // A relative backupDir resolves under baseDir, while an absolute one replaces baseDir, as
        // Path.resolve does. normalize removes "." and ".." segments.
        return baseDir.resolve(backupDir).toAbsolutePath().normalize();
    }

    /**
     * 이번 계획의 생성물이 아닌데 자기 생성물 마커({@code body-sha256})를 가진 {@code .java} 를 찾는다.
     * 출력 루트가 없으면 빈 목록. 반환은 출력 루트 기준 상대 경로(정렬).
     */
    private static List<String> findStaleGenerated(Path outputRoot, Set<String> plannedPaths) {
        List<String> stale = new ArrayList<>();
        // A missing root, or a non-directory at that path, yields an empty list instead of an
        // exception.
        if (!Files.isDirectory(outputRoot)) {
            return stale;
        }
        // try-with-resources closes the directory handles that the Files.walk stream keeps open.
        try (Stream<Path> walk = Files.walk(outputRoot)) {
            // Keeps regular .java files only and sorts them, so repeated runs report leftovers in
            // the same order.
            List<Path> files = walk.filter(Files::isRegularFile)
                .filter(candidate -> candidate.getFileName().toString().endsWith(".java"))
                .sorted()
                .collect(Collectors.toList());
            for (Path p : files) {
                // Backslashes become '/', so Windows paths compare in slash form; for example,
                // com\x\FooTest.java becomes com/x/FooTest.java.
                String rel = outputRoot.relativize(p).toString().replace('\\', '/');
                if (plannedPaths.contains(rel)) {
                    continue; // 이번 계획 대상 — 잔재 아님
                }
                if (hasMarker(p)) {
                    stale.add(rel); // body-sha256 마커 보유 + 비대상 → 잔재
                }
            }
        } catch (IOException e) {
            // 스캔 I/O 실패는 보고 보조 동작을 죽이지 않는다 — 찾은 잔재만 보고(누락 허용).
        }
        return stale;
    }

    /** 파일 첫 줄에 자기 생성물 고정 마커(body-sha256)가 있으면 true. 읽기 실패는 false. */
    private static boolean hasMarker(Path p) {
        try {
            // Decoding as UTF-8 replaces malformed bytes instead of throwing, so only I/O errors
            // make this method return false.
            byte[] bytes = Files.readAllBytes(p);
            String content = new String(bytes, StandardCharsets.UTF_8);
            int nl = content.indexOf('\n');
            // Without a newline the whole content is the first line. A trailing '\r' on a CRLF
            // first line stays in the string but does not affect the contains check.
            String firstLine = nl < 0 ? content : content.substring(0, nl);
            return firstLine.contains("body-sha256=");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Any status not listed here, FAILED included, counts as dropped. DRY_RUN counts as success,
     * so planned writes in a dry run add to wrote.
     */
    private static boolean isSuccess(WriteStatus s) {
        return s == WriteStatus.CREATED || s == WriteStatus.REPLACED_GENERATED
            || s == WriteStatus.UNCHANGED || s == WriteStatus.BACKED_UP_AND_REPLACED
            || s == WriteStatus.DRY_RUN;
    }

    private static ReasonCode reasonOf(WriteOutcome w) {
        // An outcome without a diagnostic falls back to OUT_WRITE_FAILED, so every drop is tallied
        // under some reason.
        return w.diagnostic().map(Diagnostic::reason).orElse(ReasonCodes.OUT_WRITE_FAILED);
    }

    /** config {@code output.overwrite} 키 값(skip/safe/overwrite/backup)을 정책으로 매핑한다. */
    private static OverwritePolicy overwritePolicy(String raw) {
        if (raw == null || raw.isEmpty()) {
            return OverwritePolicy.SAFE;
        }
        // 대소문자는 무시하고, 알 수 없는 값은 안전한 SAFE 기본으로 폴백한다.
        return switch (raw.toLowerCase(Locale.ROOT)) {
            // Locale.ROOT keeps lowercasing independent of the default locale. For example,
            // "BACKUP" maps to BACKUP, while both "safe" and a typo such as "bakup" reach the
            // default.
            case "skip" -> OverwritePolicy.SKIP;
            case "overwrite" -> OverwritePolicy.OVERWRITE;
            case "backup" -> OverwritePolicy.BACKUP;
            default -> OverwritePolicy.SAFE;
        };
    }

    /**
     * 출력 루트(= base.dir/{@code output.dir})를 절대·정규화 경로로 결정한다. 키가 비었으면
     * {@code OUT_ROOT_UNWRITABLE} 로 치명 실패한다.
     */
    private static Path resolveOutputRoot(Path baseDir, String dir) throws StageFatalException {
        if (dir == null || dir.isEmpty()) {
            throw new StageFatalException(new Diagnostic(Severity.FATAL,
                ReasonCodes.OUT_ROOT_UNWRITABLE,
                "출력 루트가 설정되지 않았다(키 output.dir).", null, "output.dir", List.of()));
        }
        // Only computes the path and touches no files, which is why a dry run can call it safely.
        return baseDir.resolve(dir).toAbsolutePath().normalize();
    }

    /**
     * createDirectories does nothing for an existing directory, so reruns pass. The isWritable
     * check catches a root that exists but cannot be written.
     */
    private static void ensureWritable(Path outputRoot) throws StageFatalException {
        try {
            Files.createDirectories(outputRoot);
            if (!Files.isWritable(outputRoot)) {
                throw new StageFatalException(new Diagnostic(Severity.FATAL,
                    ReasonCodes.OUT_ROOT_UNWRITABLE,
                    "출력 루트에 쓸 수 없다: " + outputRoot, null, "output.dir", List.of()));
            }
        } catch (IOException e) {
            // The exception's simple class name goes into the message; for example,
            // FileAlreadyExistsException means a regular file occupies the root path.
            throw new StageFatalException(new Diagnostic(Severity.FATAL,
                ReasonCodes.OUT_ROOT_UNWRITABLE,
                "출력 루트를 만들 수 없다(" + e.getClass().getSimpleName() + "): " + outputRoot,
                null, "output.dir", List.of()));
        }
    }
}
