/*
 * Builds the run report, stores it in the REPORT slot, and then writes it once per configured
 * format. Writers are indexed by their format() key when the stage is built. Each configured
 * format is trimmed and lower-cased, then looked up in that index. A missing writer, a writer's
 * own diagnostic and a runtime exception from a write all become diagnostics, so the stage always
 * reports one candidate and one accepted. With no CONFIG slot, only the REPORT slot is set.
 */
package tgen.app.stage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.ReportAssembler;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.report.RunReport;
import tgen.spi.ReportWriter;

/**
 * S15 리포트 단계. {@link ReportAssembler}로 {@link RunReport}를 묶어 Slot:REPORT에 싣고,
 * 설정이 있으면 설정된 포맷({@code report.format})마다 등록된 {@link ReportWriter}로 쓴다.
 *
 * <p>설정 포맷과 맞는 작성기가 없거나 쓰기가 실패하면 진단 1건을 남기고 계속한다 — 실패로
 * 올리지 않는다. 산출 경로는 {@code report.dir}을 base.dir 기준으로 풀어
 * {@code <dir>/tgen-report.<ext>}로 둔다. 확장자는 {@code "json"→json},
 * {@code "html"→html}, 그 외는 {@code txt}다.</p>
 */
public final class ReportStage implements PipelineStage {

    private final ReportAssembler assembler;
    /**
     * Keyed by each writer's format() string as returned. A later writer with the same key
     * replaces an earlier one, while the map keeps first-insertion order.
     */
    private final Map<String, ReportWriter> writersByFormat;

    public ReportStage(final ReportAssembler assembler, final List<ReportWriter> writers) {
        // An empty writer list is rejected along with nulls, so the map always holds at least one
        // entry.
        if (assembler == null || writers == null || writers.isEmpty()) {
            throw new IllegalArgumentException("assembler·writers 는 null·빈 일 수 없다");
        }
        this.assembler = assembler;
        final Map<String, ReportWriter> map = new LinkedHashMap<>();
        for (final ReportWriter w : writers) {
            if (w == null) throw new IllegalArgumentException("writers 에 null 원소가 있다");
            map.put(w.format(), w);
        }
        this.writersByFormat = map;
    }

    @Override
    public StageId id() {
        return StageId.S15;
    }

    @Override
    public Granularity granularity() {
        return Granularity.RUN;
    }

    @Override
    public StageResult execute(final RunContext ctx) {
        // The report is stored before any writing, so REPORT is set even when every write fails.
        final RunReport report = assembler.assemble(ctx);
        ctx.put(Slots.REPORT, report, id());

        final List<Diagnostic> diags = new ArrayList<>();
        // Uses find rather than get, so a run without CONFIG still reaches the return with only
        // the REPORT slot set.
        final Optional<GeneratorConfig> config = ctx.find(Slots.CONFIG);
        if (config.isPresent()) {
            final List<String> formats = config.get().report().format();
            final Path dir = reportDir(ctx.request().workDir(), config.get());
            for (final String fmt : formats) {
                // Normalises the configured value, so " JSON " looks up "json". A null or blank
                // entry is skipped without a diagnostic.
                final String f = fmt == null ? "" : fmt.trim().toLowerCase(Locale.ROOT);
                if (f.isEmpty()) continue;
                final ReportWriter writer = writersByFormat.get(f);
                if (writer == null) {
                    // 설정은 요구했으나 작성기가 없다 — 실패가 아니라 진단.
                    diags.add(new Diagnostic(
                            Severity.WARN,
                            ReasonCodes.OUT_REPORT_WRITE_FAILED,
                            "리포트 형식 '" + f + "' 의 어댑터가 없다(지정 report.format). "
                                    + "이 형식은 쓰지 않았다.",
                            null,
                            "report.format",
                            List.of()));
                    continue;
                }
                // For example, report.dir "out" and format "html" give
                // <base.dir>/out/tgen-report.html. Different formats that both map to txt would
                // target the same file.
                final Path outFile = dir.resolve("tgen-report." + extensionOf(f)).toAbsolutePath().normalize();
                try {
                    // A writer may report a problem by returning a diagnostic instead of throwing;
                    // that diagnostic is kept as is.
                    writer.write(report, outFile).ifPresent(diags::add);
                } catch (final RuntimeException e) {
                    // Only the exception's simple class name goes into the message, not its
                    // message text. The diagnostic's subject is report.dir.
                    final String exClass = e.getClass().getSimpleName();
                    diags.add(new Diagnostic(
                            Severity.WARN,
                            ReasonCodes.OUT_REPORT_WRITE_FAILED,
                            "리포트(" + f + ")를 쓸 수 없다(" + exClass + "): "
                                    + "report.dir=" + config.get().report().dir(),
                            null,
                            "report.dir",
                            List.of()));
                }
            }
        }
        // Counts are fixed at one report, whatever happened to the individual writes.
        return new StageResult(id(), 1, 1, Map.of(), diags);
    }

    /** 포맷 → 파일 확장자 — json·html 외에는 txt. */
    private static String extensionOf(final String format) {
        switch (format) {
            case "json":
                return "json";
            case "html":
                return "html";
            default:
                return "txt";
        }
    }

    /**
     * {@code report.dir}을 base.dir(로더가 경로를 점검한 폴더) 기준으로 푼다(비었으면 그 폴더
     * 자체) — 결과는 절대·정규화 경로.
     */
    private static Path reportDir(final Path workDir, final GeneratorConfig config) {
        final String d = config.report().dir();
        final Path baseDir = workDir.resolve(config.input().baseDir());
        // Relative dirs resolve under baseDir and absolute ones replace it. The result is then
        // absolutised and normalised in both cases.
        final Path base = (d == null || d.isEmpty()) ? baseDir : baseDir.resolve(d);
        return base.toAbsolutePath().normalize();
    }
}
