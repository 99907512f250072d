/*
 * Drives one command-line run from start to finish. run parses the tokens and answers help,
 * version and parse errors at once. Otherwise it loads configuration through the loader that
 * ApplicationAssembler builds, prints the diagnostics, and then picks a path by run mode.
 * GENERATE and DRY_RUN run the pipeline, and PipelineExit.decide sets their exit code; LIST_TARGETS
 * runs it through target selection and prints the targets; the config modes return 0 once loading
 * succeeds. main only binds the real streams and the current
 * directory, so tests can call run with their own streams and workDir.
 */
package tgen.cli;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import tgen.algo.resolve.Selection;
import tgen.app.PipelineExit;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.bootstrap.ApplicationAssembler;
import tgen.bootstrap.ConfigLoadResult;
import tgen.bootstrap.ConfigLoader;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.Severity;
import tgen.domain.config.ConfigProvenance;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.report.RunReport;
import tgen.spi.AnalysisLimits;

/**
 * 실제 실행 경로의 조립 루트.
 *
 * <p>인자 파싱 → 설정 로딩(tgen.bootstrap) → 파이프라인 실행 → 진단·지표 출력 → 종료 코드.
 * 구현은 {@link ApplicationAssembler}로 조립한다.</p>
 */
public final class RealMain {

    /**
     * Throwing here also blocks creation through reflection, since a private constructor alone
     * only blocks ordinary calls.
     */
    private RealMain() {
        throw new AssertionError("진입점 전용 — 인스턴스화 금지");
    }

    /** {@code main} — 표준 출력/오류 스트림과 현재 작업 디렉터리로 {@link #run}을 위임하고 프로세스를 종료한다. */
    public static void main(String[] args) {
        // Both wrappers encode UTF-8 and flush on every println, so non-ASCII messages reach the
        // console in full even though System.exit follows right after run.
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        PrintStream err = new PrintStream(System.err, true, StandardCharsets.UTF_8);
        // Path.of("") is the empty relative path, so toAbsolutePath resolves it to the process
        // working directory.
        int code = run(args, out, err, Path.of("").toAbsolutePath());
        System.exit(code);
    }

    /**
     * 테스트 가능한 실행 본체 — 스트림과 작업 디렉터리를 주입받아 종료 코드를 반환한다.
     *
     * <p>명령행 파싱 → (도움말/버전은 즉시 출력 후 종료) → 설정 로딩 → 진단 출력 → 모드별 처리.</p>
     *
     * @param args      명령행 토큰
     * @param out       표준 출력 스트림(도움말·결과)
     * @param err       표준 오류 스트림(진단·오류)
     * @param workDir   설정 파일 상대 경로 기준(테스트 격리용으로 호출자가 주입)
     * @return 종료 코드의 정수값
     */
    public static int run(String[] args, PrintStream out, PrintStream err, Path workDir) {
        // All four arguments are rejected up front, so a bad caller gets IllegalArgumentException
        // before any parsing or output.
        if (args == null || out == null || err == null || workDir == null) {
            throw new IllegalArgumentException("args·out·err·workDir 는 null 일 수 없다");
        }
        CliParseResult parsed = new CliParser().parse(args);
        switch (parsed.action()) {
            case HELP -> {
                printUsage(out);
                return ExitCode.OK.code();
            }
            case VERSION -> {
                printVersion(out);
                return ExitCode.OK.code();
            }
            case ERROR -> {
                err.println("명령행 오류:");
                for (String e : parsed.errors()) {
                    err.println("  - " + e);
                }
                // Usage goes to err here, unlike HELP, so a wrong command line writes nothing to
                // standard output.
                printUsage(err);
                return ExitCode.COMMAND_LINE.code();
            }
            default -> { /* RUN — 아래에서 처리 */ }
        }

        // Only the RUN action falls through the switch above, and for it the parse result is
        // expected to carry options; if it does not, orElseThrow throws NoSuchElementException.
        CliOptions options = parsed.options().orElseThrow();
        // 조립 루트: 설정 로딩은 bootstrap 조립기가 묶어 제공한다.
        ApplicationAssembler assembler = new ApplicationAssembler();
        ConfigLoader loader = assembler.assembleConfigLoader();
        ConfigLoadResult result = loader.load(options.toRunRequest(), workDir);
        // Diagnostics print before any exit-code or mode check, so every mode shows them, failing
        // loads included.
        printDiagnostics(result.diagnostics(), options.quiet(), out, err);

        // The effective configuration and its origins print before the exit-code check, so
        // PRINT_CONFIG shows them whenever a config was built, even if the loader also reported a
        // non-OK code.
        if (options.mode() == CliOptions.RunMode.PRINT_CONFIG && result.config().isPresent()) {
            printConfig(result.provenance(), out);
        }

        // A failed load returns the loader's own code and nothing below runs, so no pipeline
        // starts on a configuration with errors.
        if (result.exitCode() != ExitCode.OK) {
            return result.exitCode().code();
        }

        // Reaching this line means the code was OK, and a config is expected then; orElseThrow
        // throws if the loader returns OK without one.
        GeneratorConfig config = result.config().orElseThrow();
        return switch (options.mode()) {
            case GENERATE, DRY_RUN -> {
                // The CLI mode maps onto the app layer's RunMode: DRY_RUN stays DRY_RUN and
                // GENERATE stays GENERATE.
                tgen.app.RunMode appMode = options.mode() == CliOptions.RunMode.DRY_RUN
                        ? tgen.app.RunMode.DRY_RUN : tgen.app.RunMode.GENERATE;
                tgen.app.RunRequest request = new tgen.app.RunRequest(
                        config, appMode, options.lenient(), workDir);
                // 종료 코드는 PipelineExit 단일 지점이 결정한다.
                RunReport report = new ApplicationAssembler().assemblePipeline().run(request);
                // lenient goes both into the request and into decide; the usage text describes it
                // as turning an incomplete completion into exit code 0.
                int code = PipelineExit.decide(report, options.lenient());
                printRunSummary(report, code, options.quiet(), out);
                yield code;
            }
            case VALIDATE_ONLY, PRINT_CONFIG -> {
                // 설정 점검 모드 — 진단과 유효 설정은 위에서 전부 출력됐다. 오류가 없었으므로 종료 코드 0.
                out.println("설정 점검 완료 — 오류 없음.");
                yield ExitCode.OK.code();
            }
            case LIST_TARGETS -> {
                // 대상 선택(S8)까지만 돌리고 아무것도 쓰지 않는다; 선택 순서대로 타입과 그 대상 메서드를 나열한다.
                RunContext ctx = new RunContext(new tgen.app.RunRequest(
                        config, tgen.app.RunMode.LIST_TARGETS, options.lenient(), workDir));
                RunReport report = assembler.assemblePipeline().run(ctx);
                Optional<Selection> selection = ctx.find(Slots.SELECTION);
                if (selection.isEmpty()) {
                    int code = PipelineExit.decide(report, options.lenient());
                    printRunSummary(report, code, options.quiet(), out);
                    yield code;
                }
                printTargets(selection.get(), ctx.get(Slots.PROJECT), out);
                yield ExitCode.OK.code();
            }
        };
    }

    /** 대상 타입마다 그 대상 메서드(선언 순서, 매개변수 타입 표기)를 들여 써서 나열한다. */
    private static void printTargets(Selection selection, ProjectModel project, PrintStream out) {
        Set<MethodRef> targets = new HashSet<>(selection.targetMethods());
        for (QualifiedName type : selection.targetTypes()) {
            out.println(type.sourceName());
            for (MethodModel m : project.findType(type).map(TypeModel::methods).orElse(List.of())) {
                if (targets.contains(m.ref())) {
                    out.println("  " + m.ref().name() + m.parameters().stream()
                            .map(p -> p.type().asWritten()).collect(Collectors.joining(", ", "(", ")")));
                }
            }
        }
        out.println("대상 타입 " + selection.targetTypes().size() + " / 대상 메서드 "
                + selection.targetMethods().size() + " / 제외 " + selection.exclusions().size());
    }

    /** 생성 실행 결과 요약 — 사용자가 확인할 식별 정보만. */
    private static void printRunSummary(RunReport report, int exitCode, boolean quiet, PrintStream out) {
        // --quiet 은 오류 줄만 낸다: 세 줄 요약은 건너뛰고 보존식 위반·치명 진단 줄만 남는다.
        if (!quiet) {
            out.println("tgen 결과: " + report.status() + " (종료 코드 " + exitCode + ")");
            out.println("  대상 클래스 " + report.classes().size()
                    + " / 제외 " + report.exclusions().size()
                    + " / 진단 " + report.diagnostics().size());
            out.println("  분기 케이스 장부: 열거 " + report.ledger().enumeratedCases()
                    + " " + report.ledger().countsByDisposition());
        }
        // A failed conservation check only adds a warning line; it does not change the exit code
        // computed before this call.
        if (!report.conservationHolds()) {
            out.println("  보존식 위반 — 내부 오류(건수 불일치). 리포트를 확인하라.");
        }
        // 오류·치명 진단(실행을 멈춘 것 포함)은 리포트와 같은 줄로 콘솔에도 낸다.
        for (Diagnostic d : report.diagnostics()) {
            if (d.severity() == Severity.FATAL || d.severity() == Severity.ERROR) {
                out.println("  [" + d.reason().code() + "] " + d.message());
            }
        }
    }

    private static void printDiagnostics(List<Diagnostic> diags, boolean quiet,
            PrintStream out, PrintStream err) {
        int errors = 0;
        int warnings = 0;
        for (Diagnostic d : diags) {
            // ERROR and FATAL go to err and count as errors, WARN goes to out and counts as a
            // warning, and any other severity goes to out uncounted. For example, two ERRORs, one
            // WARN and one other entry print two lines on err and two on out, then a summary of 2
            // errors and 1 warning.
            // --quiet keeps only the ERROR and FATAL lines (and the closing count); --verbose, like
            // the default, prints every severity.
            boolean isError = d.severity() == Severity.ERROR || d.severity() == Severity.FATAL;
            PrintStream target = isError ? err : out;
            if (isError || !quiet) {
                target.println("[" + d.reason().code() + "] " + d.message());
            }
            if (isError) {
                errors++;
            } else if (d.severity() == Severity.WARN) {
                warnings++;
            }
        }
        // The closing line appears only when an error was seen, so warnings alone add nothing; it
        // quotes ExitCode.CONFIG's code, while run actually returns the loader's exit code.
        if (errors > 0) {
            err.println("설정 오류 " + errors + "건, 경고 " + warnings + "건 — 생성하지 않고 종료한다(종료 코드 "
                    + ExitCode.CONFIG.code() + ").");
        }
    }

    private static void printConfig(ConfigProvenance provenance, PrintStream out) {
        out.println("── 유효 설정(출처) ──");
        // Prints one line per value in the order provenance gives them: the key, its origin in
        // brackets, then the detail.
        for (ConfigProvenance.ValueProvenance vp : provenance.values()) {
            out.println("  " + vp.key() + "  [" + vp.origin() + "] " + vp.detail());
        }
    }

    private static void printVersion(PrintStream out) {
        // 실행 출력에 분석 상한 값을 노출한다.
        String impl = RealMain.class.getPackage().getImplementationVersion();
        out.println("tgen " + (impl == null ? "(개발 빌드)" : impl));
        out.println("  소스 선언 상한: Java " + AnalysisLimits.sourceDeclarationCeiling().level().feature());
        // Prints the inclusive major-version ceiling for accepted class files next to the boundary
        // at which they are refused, both from AnalysisLimits.
        out.println("  class major 수용 상한: " + AnalysisLimits.classMajorCeilingInclusive()
                + " (거부 경계: " + AnalysisLimits.classMajorTooNewBoundary() + ")");
        out.println("  실행 JDK: " + System.getProperty("java.version"));
    }

    private static void printUsage(PrintStream out) {
        out.println("사용법: java -jar tgen.jar [옵션] <설정 파일> ...");
        out.println("  -c, --config <파일>      설정 파일(반복). 뒤의 것이 앞의 것을 덮는다");
        out.println("  --config-format <형식>   properties|xml (확장자로 판별 불가할 때)");
        out.println("  -D<키>=<값>              설정 키 하나를 덮어쓴다(반복)");
        out.println("  --dry-run|--list-targets|--validate|--print-config   실행 모드(많아야 하나)");
        out.println("  --lenient                불완전 완료를 종료 코드 0 으로");
        out.println("  --no-cache|--rebuild-cache   분석 캐시 옵션");
        out.println("  -v|--verbose / -q|--quiet    콘솔 출력 수준");
        out.println("  -h|--help / --version        도움말 / 버전");
    }
}
