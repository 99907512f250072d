/*
 * Parses every input source file into a declaration model and a method-body index, then stores
 * both for later stages. It first turns the input config strings into an encoding policy and a
 * source level. It runs one analysis per file in parallel, then walks the ordered results once.
 * Each successful analysis adds its file record, its types and its bodies to shared builders. The
 * walk also counts parsed and skipped files and gathers all diagnostics. A run that sees source
 * files but yields no types stops with a fatal error before either slot is written.
 */
package tgen.app.stage;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.app.Granularity;
import tgen.app.InputInventory;
import tgen.app.ItemResult;
import tgen.app.ParallelExecutor;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.SourceAnalysisService;
import tgen.app.StageFatalException;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.body.MethodBody;
import tgen.domain.code.ParseStatus;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.SimpleProjectModel;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.SourceLevel;
import tgen.spi.EncodingPolicy;
import tgen.spi.SourceFile;

/**
 * S4 선언 파싱 단계. 모든 소스 파일을 파일 단위로 분석해 선언 모델이 채워진
 * {@link ProjectModel}(담음 Slot:PARSED — 타입 이름은 S5 가 해석해 PROJECT 에 싣는다)을 만들고, 메서드 본문을 {@link MethodRef}로 색인한
 * {@link MethodBody} 맵(담음 Slot:BODIES)을 같이 채운다.
 *
 * <p>파일별 분석은 {@link ParallelExecutor#mapOrdered}로 실행된다. 실패는 {@link ItemResult}로
 * 건별 격리되므로, 한 파일의 예기치 못한 예외가 다른 파일 분석을 죽이지 않는다 — 그 파일만
 * 진단하고 건너뛴 것으로 센다.</p>
 *
 * <p>{@code SKIPPED} 파일은 선언이 1건도 더해지지 않는다. 본 단계는 건너뛴 파일을
 * {@code PARSE_SKIPPED} 사유로 건수 집계한다.</p>
 *
 * <p>분석 설정은 {@link GeneratorConfig#input()}의 문자열 성분
 * ({@code encodingMode·encoding·encodingCandidates·level})에서 도메인 타입
 * ({@link EncodingPolicy}·{@link SourceLevel})으로 변환한다. 해석할 수 없는 값은 기본값으로 완화한다.</p>
 *
 * <p>고정: id {@link StageId#S4}, granularity {@code RUN}. 읽는 Slot:
 * {@code CONFIG}, {@code INPUTS}. 담는 Slot: {@code PARSED}, {@code BODIES}.</p>
 */
public final class ParseDeclarationsStage implements PipelineStage {

    /**
     * Called once per source file, possibly from several threads at once through the executor.
     */
    private final SourceAnalysisService analysis;
    private final ParallelExecutor executor;

    /**
     * @param analysis 파일 단위 소스 분석기
     * @param executor 파일 단위 병렬 실행기
     */
    public ParseDeclarationsStage(final SourceAnalysisService analysis, final ParallelExecutor executor) {
        // Both collaborators are checked here, so execute never needs a null check on them.
        if (analysis == null || executor == null) {
            throw new IllegalArgumentException("analysis·executor 는 null 일 수 없다");
        }
        this.analysis = analysis;
        this.executor = executor;
    }

    @Override
    public StageId id() { return StageId.S4; }

    @Override
    public Granularity granularity() { return Granularity.RUN; }

    /**
     * 파일 분석 fan-out(순서 유지) → 분석 결과를 선언 모델 빌더에 편입 + 진단 합류 → 본문 색인 병합
     * → 건너뜀 건수 집계 → 슬롯 2종(선언 모델·본문 색인) 적재. 분석된 타입이 하나도 없으면
     * {@link StageFatalException}으로 멈춘다.
     */
    @Override
    public StageResult execute(final RunContext ctx) throws StageFatalException {
        final GeneratorConfig config = ctx.get(Slots.CONFIG);
        final InputInventory inv = ctx.get(Slots.INPUTS);
        // Both settings are resolved once and captured by the per-file lambda, so every file is
        // analysed with the same policy and level.
        final EncodingPolicy enc = encodingPolicy(config);
        final SourceLevel level = sourceLevel(config);
        final List<SourceFile> files = inv.sourceFiles();

        // 파일 단위 병렬 분석 — mapOrdered가 입력 순서 결과 + 부분실패 격리를 보장한다.
        final List<ItemResult<SourceAnalysisService.FileAnalysis>> results =
                executor.mapOrdered(files, f -> analysis.analyze(f, enc, level));

        // These accumulators are touched only in the sequential loop below, never inside the
        // parallel lambda, so they need no locking.
        final SimpleProjectModel.Builder builder = SimpleProjectModel.builder();
        final List<Diagnostic> diags = new ArrayList<>();
        final Map<MethodRef, MethodBody> bodies = new LinkedHashMap<>();
        int skipped = 0;
        int parsedOk = 0;
        int typeCount = 0;

        // results 는 입력 목록과 1:1 대응(순서 유지) — 실패 격리된 파일의 경로를 진단에 싣기 위해
        // files 를 같은 인덱스로 참조한다.
        for (int i = 0; i < results.size(); i++) {
            final ItemResult<SourceAnalysisService.FileAnalysis> r = results.get(i);
            if (!r.isOk()) {
                // 분석 중 예기치 못한 예외 — 그 파일만 건너뛰고 건너뜀으로 집계, 다른 파일 분석은
                // 계속된다. failure() 는 Optional<String> 이므로 진단 문자열로 펴 담는다.
                skipped++;
                // The diagnostic carries the file's relative path as its subject, which is why the
                // results must line up index for index with files.
                diags.add(new Diagnostic(
                        Severity.ERROR,
                        ReasonCodes.INT_UNEXPECTED,
                        "파일 분석 중 예기치 못한 예외: " + files.get(i).relativePath()
                                + " — " + r.failure().orElse("(사유 없음)"),
                        null,
                        files.get(i).relativePath(),
                        List.of()));
                continue;
            }
            // An ok result is expected to carry a value; orElseThrow turns an empty one into a
            // NoSuchElementException that ends the stage.
            final SourceAnalysisService.FileAnalysis fa = r.value().orElseThrow();
            // The file record and its diagnostics are added before the status check, so even a
            // SKIPPED file appears in the model and reports its own diagnostics.
            builder.addFile(fa.record());
            diags.addAll(fa.record().diagnostics());
            if (fa.record().status() == ParseStatus.SKIPPED) {
                // 분석기가 그 파일을 통째로 건너뜀.
                skipped++;
                continue;
            }
            // Only files that were neither failed nor SKIPPED count as parsed. For example, 10
            // files with 1 exception and 2 SKIPPED give parsedOk 7 and a skip count of 3.
            parsedOk++;
            for (final TypeModel t : fa.types()) {
                builder.addType(t);
                typeCount++;
            }
            // A MethodRef already present is overwritten by a later file's body. The LinkedHashMap
            // keeps the key's first insertion position.
            bodies.putAll(fa.bodies());
        }

        // Fatal check runs on the built model, after all per-file diagnostics are gathered.
        final ProjectModel project = builder.build();
        // 모델 수준 진단도 같이 합류.
        diags.addAll(project.diagnostics());

        // 소스는 있는데 분석된 타입이 0이면 FATAL 로 파이프라인을 멈춘다.
        if (!files.isEmpty() && project.sourceTypes().isEmpty()) {
            // Thrown before the ctx.put calls, so PARSED and BODIES are never stored when this
            // stop happens. An empty file list skips the check and stores an empty model.
            throw new StageFatalException(new Diagnostic(
                    Severity.FATAL,
                    ReasonCodes.IN_ZERO_TYPES,
                    "소스 파일 " + files.size() + "개를 봤으나 분석된 타입이 0 이다(0건 경보 ①) — "
                            + "소스 수준·인코딩·구문 오류를 점검하라.",
                    null,
                    "(analysis)",
                    List.of()));
        }

        // Both slots are written under this stage's id. The body map is stored as built here.
        ctx.put(Slots.PARSED, project, id());
        ctx.put(Slots.BODIES, bodies, id());

        // 건너뛴 파일 수만 PARSE_SKIPPED 로 집계한다.
        final Map<ReasonCode, Integer> dropped = new LinkedHashMap<>();
        if (skipped > 0) dropped.put(ReasonCodes.PARSE_SKIPPED, skipped);

        // Candidates are all input files and accepted are parsed files. Skipped files appear only
        // in the dropped map, never in accepted.
        return new StageResult(id(), files.size(), parsedOk, dropped, diags);
    }

    /**
     * 입력 인코딩 설정에서 도메인 인코딩 정책을 만든다. {@code encodingMode}가 "auto"면 감지
     * 모드, 그 외는 명시 모드다. {@code encoding}이 {@link Charset}으로 해석 불가면 UTF-8로
     * 완화한다. {@code encodingCandidates}는 해석 가능한 것만 이어 붙인다(불가 후보는 조용히 제외).
     */
    private static EncodingPolicy encodingPolicy(final GeneratorConfig config) {
        final GeneratorConfig.InputConfig in = config.input();
        // A missing, empty or unknown encoding name falls back to UTF-8 instead of failing the
        // run.
        final Charset configured = charsetOrDefault(in.encoding(), StandardCharsets.UTF_8);
        // Only "auto" in any letter case selects AUTO. A null or any other value, such as "utf-8",
        // gives EXPLICIT.
        final EncodingPolicy.Mode mode = "auto".equalsIgnoreCase(in.encodingMode())
                ? EncodingPolicy.Mode.AUTO
                : EncodingPolicy.Mode.EXPLICIT;
        final List<Charset> candidates = new ArrayList<>();
        // Order is kept and bad names are dropped. For example, candidates ["UTF-8", "bogus",
        // "ISO-8859-1"] become two charsets, UTF-8 then ISO-8859-1.
        for (final String c : in.encodingCandidates()) {
            final Charset cs = charsetOrNull(c);
            if (cs != null) candidates.add(cs);
        }
        return new EncodingPolicy(mode, configured, candidates);
    }

    /**
     * 입력 레벨 문자열에서 도메인 소스 수준을 만든다 — 비었거나 해석할 수 없는 값은 "8"로 완화한다.
     */
    private static SourceLevel sourceLevel(final GeneratorConfig config) {
        final String lvl = config.input().level();
        // A null or empty level skips parsing and goes straight to the "8" fallback.
        if (lvl == null || lvl.isEmpty()) return SourceLevel.parse("8");
        try {
            return SourceLevel.parse(lvl);
        } catch (final RuntimeException e) {
            return SourceLevel.parse("8");
        }
    }

    private static Charset charsetOrDefault(final String name, final Charset fallback) {
        final Charset c = charsetOrNull(name);
        return c == null ? fallback : c;
    }

    private static Charset charsetOrNull(final String name) {
        if (name == null || name.isEmpty()) return null;
        try {
            // Charset.forName throws IllegalCharsetNameException or UnsupportedCharsetException
            // for bad names. Both are RuntimeExceptions, so either one yields null here.
            return Charset.forName(name);
        } catch (final RuntimeException e) {
            return null;
        }
    }
}
