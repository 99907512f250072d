/*
 * Turns the input settings from the CONFIG slot, which LoadConfigStage publishes, into an
 * InputInventory for the INPUTS slot. execute resolves the configured source directories against
 * the request's work directory and asks the injected SourceFileLocator for matching .java files.
 * It then resolves class directories and classpath entries and bundles both lists. Each failure
 * point throws StageFatalException carrying a FATAL Diagnostic: no roots, a root the locator
 * reports missing, or no files found. INPUTS is therefore only published when at least one source
 * file exists.
 */
package tgen.app.stage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tgen.app.Granularity;
import tgen.app.InputInventory;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageFatalException;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.config.GeneratorConfig;
import tgen.spi.LocateResult;
import tgen.spi.SourceFile;
import tgen.spi.SourceFileLocator;

/**
 * RUN(1): 입력 발견. CONFIG 슬롯의 source.dirs/baseDir/포함·제외 패턴을 해석해 .java를
 * 스캔하고 classesDirs+classpath를 수집해 {@code InputInventory} 를 INPUTS 슬롯에 게시한다. 소스 루트가 0개이거나
 * 존재하지 않는 소스 루트가 있거나 .java 파일이 0개이면 단계 실패로 종료한다.
 */
public final class DiscoverInputsStage implements PipelineStage {

    private final SourceFileLocator locator;

    /**
     * @param locator 비-null 소스 파일 탐색기
     * @throws IllegalArgumentException {@code locator} 가 null일 때
     */
    public DiscoverInputsStage(final SourceFileLocator locator) {
        if (locator == null) {
            throw new IllegalArgumentException("locator 는 null 일 수 없다");
        }
        this.locator = locator;
    }

    @Override
    public StageId id() {
        return StageId.S2;
    }

    @Override
    public Granularity granularity() {
        return Granularity.RUN;
    }

    @Override
    public StageResult execute(final RunContext ctx) throws StageFatalException {
        final GeneratorConfig config = ctx.get(Slots.CONFIG);
        final Path workDir = ctx.request().workDir();
        final GeneratorConfig.InputConfig in = config.input();

        final List<Path> roots = resolveRoots(workDir, in.baseDir(), in.sourceDirs());
        // Empty only when sourceDirs is empty or every entry is null or empty, because
        // resolveRoots drops those entries. This check runs first, so the locator is never called
        // with no roots.
        if (roots.isEmpty()) {
            throw fatal(ReasonCodes.IN_SOURCE_ROOT_MISSING,
                    "소스 루트가 설정되지 않았다(키 source.dirs). 분석할 소스가 없다.",
                    "source.dirs");
        }

        final LocateResult located = locator.locate(roots, in.includes(), in.excludes());
        // All missing roots are joined into one comma-separated message, so a single failure names
        // every absent directory instead of stopping at the first one.
        if (!located.missingRoots().isEmpty()) {
            final String paths = String.join(", ",
                    located.missingRoots().stream().map(Path::toString).toList());
            throw fatal(ReasonCodes.IN_SOURCE_ROOT_MISSING,
                    "소스 루트가 존재하지 않는다(키 source.dirs): " + paths,
                    "source.dirs");
        }
        final List<SourceFile> files = located.files();
        if (files.isEmpty()) {
            throw fatal(ReasonCodes.IN_NO_SOURCES,
                    "소스 루트는 있으나 분석할 .java 파일이 0 개다(0건 경보 ①) — 포함·제외 패턴을 확인하라.",
                    "source.dirs");
        }

        final List<Path> classpath = resolveClasspath(workDir, config);
        final InputInventory inventory = new InputInventory(files, classpath, List.of());

        ctx.put(Slots.INPUTS, inventory, id());
        // Both counts equal the number of discovered source files; classpath entries are not
        // counted here.
        return new StageResult(id(), files.size(), files.size(), Map.of(), List.of());
    }

    // ---- helpers ----

    /** source.dirs를 baseDir 아래로 해석한다 — baseDir 빈값 시 workDir을 쓴다. 빈 항목은 버린다. */
    private static List<Path> resolveRoots(final Path workDir, final String baseDir,
            final List<String> sourceDirs) {
        // Example: workDir /w, baseDir "proj" and dirs ["src", "", "../shared"] give /w/proj/src
        // and /w/shared. normalize folds the .. segment, and the empty entry is skipped. baseDir
        // must not be null, since isEmpty is called on it.
        final Path base = baseDir.isEmpty() ? workDir : workDir.resolve(baseDir);
        final List<Path> out = new ArrayList<>();
        for (final String d : sourceDirs) {
            if (d != null && !d.isEmpty()) {
                out.add(base.resolve(d).toAbsolutePath().normalize());
            }
        }
        return out;
    }

    /** baseDir 기준 평문 classpath(classesDirs + classpath) 경로 목록을 만든다. */
    private static List<Path> resolveClasspath(final Path workDir, final GeneratorConfig config) {
        final List<Path> out = new ArrayList<>();
        final GeneratorConfig.BuildPathConfig bp = config.buildPath();
        // Like source roots, these paths are resolved against baseDir (the loader's absolute
        // folder), but empty entries are not filtered out. Class directories come first, and both
        // groups keep their configured order.
        final Path base = workDir.resolve(config.input().baseDir());
        for (final String d : bp.classesDirs()) {
            out.add(base.resolve(d).toAbsolutePath().normalize());
        }
        for (final String d : bp.classpath()) {
            out.add(base.resolve(d).toAbsolutePath().normalize());
        }
        return out;
    }

    /** 입력 발견 단계 실패를 FATAL 진단 예외로 만든다. */
    private static StageFatalException fatal(final ReasonCode code, final String msg,
            final String subject) {
        // Only builds the exception. Callers write throw fatal(...), so the compiler sees execute
        // end at each failure point.
        return new StageFatalException(new Diagnostic(Severity.FATAL, code, msg, null, subject, List.of()));
    }

}
