/*
 * Builds the final run report from whatever stage outputs the run context holds, and it does so on
 * dry runs as well. assemble reads each slot and treats a missing one as empty. It then derives
 * the conservation counts, the per-class results, the ledger-based dimension sections and the
 * contributor lines. All warnings and fatal diagnostics are collected into one local list, so
 * every step that can add a diagnostic has to run before the counters and the terminal status are
 * computed from that list. The run-level context handed to contributors is a snapshot of config,
 * target JDK and frameworks taken from the same run context.
 */
package tgen.app;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import tgen.algo.resolve.Selection;
import tgen.domain.branch.BranchAnalysisState;
import tgen.domain.branch.CaseDisposition;
import tgen.domain.branch.Disposition;
import tgen.domain.code.ParseStatus;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.SourceFileRecord;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.HarnessKind;
import tgen.domain.framework.TargetJdk;
import tgen.domain.output.WriteOutcome;
import tgen.domain.output.WriteStatus;
import tgen.domain.plan.GenerationPlan;
import tgen.domain.plan.HarnessStyle;
import tgen.domain.plan.TestCase;
import tgen.domain.plan.TestClassPlan;
import tgen.domain.report.BranchLedger;
import tgen.domain.report.ClassResult;
import tgen.domain.report.ClassStatus;
import tgen.domain.report.Counters;
import tgen.domain.report.ExclusionLevel;
import tgen.domain.report.ExclusionRecord;
import tgen.domain.report.RunConservation;
import tgen.domain.report.RunReport;
import tgen.domain.report.RunStatus;
import tgen.spi.ContributedCase;
import tgen.spi.DimensionClassStats;
import tgen.spi.DimensionContribution;
import tgen.spi.DimensionId;
import tgen.spi.FrameworksView;
import tgen.spi.PlanFragment;
import tgen.spi.RunReportContext;
import tgen.spi.RunReportContribution;
import tgen.spi.RunReportContributor;

/**
 * 컨텍스트로부터 {@link RunReport}를 만든다. <b>DRY_RUN에서도</b> 빌드한다 —
 * 슬롯이 채워진 만큼 건수가 채워지고, 비어 있는 슬롯은 빈 값으로 본다.
 *
 * <p>보존식은 용도별로 모은다:
 * <ol>
 *   <li>입구: 발견 파일 = 상태별 합, 선언 타입 / 대상 타입 / 배제(타입 수준), 선언 메소드 / 대상 메소드 / 배제(메소드 수준)</li>
 *   <li>산출: 케이스 실패, 메소드 분기 상태별 수, 인식/연결/미연결 호출 수, 계획 클래스 수와 작성 결과별 수</li>
 * </ol>
 * 터미널 상태 결정 순서: 치명 진단 ABORTED → 대상 없음 NOTHING_TO_DO → 미분석 메소드·실패/건너뛴 작성
 * COMPLETED_WITH_GAPS → COMPLETED.
 */
public final class ReportAssembler {

    /** 실행 수준 보고서 줄을 공급하는 컨트리뷰터 목록. */
    private final List<RunReportContributor> runReportContributors;

    /** @param runReportContributors RunReportContributor 목록 — null·null 원소 금지. */
    public ReportAssembler(List<RunReportContributor> runReportContributors) {
        // A null list is rejected outright; a run with no contributors must pass an empty list
        // instead.
        if (runReportContributors == null) {
            throw new IllegalArgumentException("runReportContributors 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (RunReportContributor c : runReportContributors) {
            if (c == null) {
                throw new IllegalArgumentException("runReportContributors 에 null 원소가 있다");
            }
        }
        // The element loop runs first so that a null element gives an IllegalArgumentException
        // with a message, rather than the NullPointerException that List.copyOf would throw; the
        // copy is unmodifiable.
        this.runReportContributors = List.copyOf(runReportContributors);
    }

    /**
     * Absent slots become empty values, so a partial or dry run still yields a complete report
     * whose counts reflect only the stages that produced output.
     */
    public RunReport assemble(RunContext ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("ctx 는 null 일 수 없다");
        }

        // Only used to suppress the zero-output alarm, because a dry run writes no files.
        boolean dryRun = ctx.request().mode() == RunMode.DRY_RUN;
        Optional<ProjectModel> project = ctx.find(Slots.PROJECT);
        Optional<Selection> selOpt = ctx.find(Slots.SELECTION);
        // Each missing slot falls back to an empty map or list, which makes the counts derived
        // from it zero.
        Map<MethodRef, BranchAnalysisState> branchStates = ctx.find(Slots.BRANCH_STATES).orElse(Map.of());
        // 보고서는 렌더·쓰기되는 PLAN 슬롯(TestCaseSynthesizer 의 계획)을 센다. SYNTH 의 베이스라인
        // 단위는 쓰이지 않으므로 세지 않는다.
        List<TestClassPlan> plans = ctx.find(Slots.PLAN).map(GenerationPlan::classes).orElse(List.of());
        List<WriteOutcome> writes = ctx.find(Slots.WRITES).orElse(List.of());
        // A local mutable copy, so the warnings and fatal entries appended below end up in the
        // report without being added to the context's own diagnostic list.
        List<Diagnostic> diags = new ArrayList<>(ctx.diagnostics());

        int targetTypeCount = selOpt.map(s -> s.targetTypes().size()).orElse(0);

        // 대상이 있고 계획된 클래스가 있는데 쓴 파일이 0건이면 치명으로 본다.
        // DRY_RUN 은 파일을 쓰지 않으므로 0건을 경보로 삼지 않는다.
        long filesWritten = writes.stream().filter(w ->
                w.status() == WriteStatus.CREATED
                        || w.status() == WriteStatus.REPLACED_GENERATED
                        || w.status() == WriteStatus.BACKED_UP_AND_REPLACED
                        // 같은 내용으로 이미 있는 파일도 결과다(두 번째 실행).
                        || w.status() == WriteStatus.UNCHANGED).count();
        // Having any planned test class counts as "planned".
        boolean plannedAny = !plans.isEmpty();
        // Example: 3 target types, 2 planned classes, and every write FAILED gives filesWritten
        // 0, so a FATAL is added and decideStatus later returns ABORTED.
        if (!dryRun && targetTypeCount > 0 && plannedAny && filesWritten == 0) {
            // Must be added before decideStatus runs, since any FATAL in the list decides the
            // status.
            diags.add(new Diagnostic(Severity.FATAL, ReasonCodes.OUT_ZERO_GENERATED,
                    "대상 클래스 " + targetTypeCount + "개가 있는데 생성된 파일이 0 이다(0건 경보 ⑤) — "
                            + "입력이 있는데 결과가 0 은 치명으로 본다.", null, "(output)", List.of()));
        }

        RunConservation conservation = buildConservation(
                project, selOpt, branchStates, plans, writes, ctx.stageResults());
        // An empty ledger gives enumeratedCases 0, which skips the analysis-rate check below.
        BranchLedger ledger = ctx.find(Slots.LEDGER).orElseGet(() -> new BranchLedger.Builder().build());

        Map<DimensionId, DimensionContribution> contributions = ctx.find(Slots.DIMENSION_CONTRIBUTIONS).orElse(Map.of());
        Map<DimensionId, String> conservationPrefixes = ctx.find(Slots.DIMENSION_CONSERVATION_PREFIXES).orElse(Map.of());

        Optional<GenerationPlan> plan = ctx.find(Slots.PLAN);
        // Built only from the selection; with no selection the class list is empty.
        List<ClassResult> classes = buildClassResults(
                selOpt, branchStates, writes, plan, ctx.find(Slots.FRAMEWORKS));
        List<ExclusionRecord> exclusions = selOpt.map(Selection::exclusions).orElse(List.of());

        // 분기 케이스의 절반 넘게 분석하지 못했으면 경고한다.
        int enumerated = ledger.enumeratedCases();
        if (enumerated > 0) {
            int notAnalyzed = ledger.dispositionCount(CaseDisposition.NOT_ANALYZED);
            // Integer form of "more than half". With 10 cases, 5 not analyzed gives 10 > 10 and no
            // warning, while 6 gives 12 > 10 and a warning.
            if (notAnalyzed * 2 > enumerated) {
                diags.add(new Diagnostic(Severity.WARN, ReasonCodes.IN_LOW_ANALYSIS_RATE,
                        "분기 케이스의 절반 넘게 분석 못 함(0건 경보 ⑦) — 소스 수준·인코딩·빌드 경로 점검.",
                        null, "(analysis)", List.of()));
            }
        }

        // 프레임워크/테스트 클래스패스 섹션은 해당 id 의 RunReportContribution 이 채운다.
        List<String> frameworkProfile = List.of();
        // These stay empty unless an enabled contributor reports the FRAMEWORK or TEST_CLASSPATH
        // id.
        List<String> testClasspath = List.of();

        // 활성화된 컨트리뷰터의 보고서 줄과 진단을 모은다.
        GeneratorConfig runConfig = ctx.request().config();
        RunReportContext runCtx = new RunLevelContext(ctx);
        // Contributors run in list order. A later one with the same id overwrites the earlier
        // lines, but the diagnostics of every enabled contributor are kept.
        for (RunReportContributor c : runReportContributors) {
            // Disabled contributors add neither report lines nor diagnostics.
            if (!c.enabled(runConfig)) continue;
            RunReportContribution contribution = c.contribute(runCtx);
            DimensionId cid = contribution.id();
            if (cid.equals(DimensionId.FRAMEWORK)) {
                frameworkProfile = contribution.reportLines();
            } else if (cid.equals(DimensionId.TEST_CLASSPATH)) {
                testClasspath = contribution.reportLines();
            }
            diags.addAll(contribution.diagnostics());
        }

        // This call may append conservation warnings to diags, so it must come before
        // buildCounters and decideStatus.
        Map<DimensionId, List<String>> dimensionSections =
                buildDimensionSections(contributions, ledger, conservationPrefixes, diags);
        // Counts are taken over the final diagnostic list, including the ones added in this
        // method.
        Counters counters = buildCounters(diags, ctx.stageResults());
        RunStatus status = decideStatus(diags, targetTypeCount, branchStates, writes);

        return new RunReport.Builder()
                .status(status).classes(classes).exclusions(exclusions).counters(counters)
                .conservation(conservation).ledger(ledger).diagnostics(diags)
                .frameworkProfile(frameworkProfile).testClasspath(testClasspath)
                .dimensionSections(dimensionSections)
                // 캐시를 연 실행(S1b 통과)만 모드와 통계를 싣는다.
                .cache(ctx.find(Slots.CACHE).map(c -> runConfig.cache().mode()).orElse(""),
                        ctx.find(Slots.CACHE).map(c -> c.stats()).orElse(null))
                .build();
    }

    /** 차원별 보고서 줄을 모은다 — 기여가 준 줄(reportLines)에, 보존식 접두사를 선언한 차원이면
     *  처분 보존식 줄을 덧붙인다. 접두사 없이 장부에 처분을 실은 차원은 경고 진단으로 드러낸다.
     *
     *  @return 차원 id → 보고서 본문 줄 — 기여한 전 차원. */
    private static Map<DimensionId, List<String>> buildDimensionSections(
            Map<DimensionId, DimensionContribution> contributions, BranchLedger ledger,
            Map<DimensionId, String> conservationPrefixes, List<Diagnostic> diags) {
        // Keeps the iteration order of the contribution map, and only dimensions that contributed
        // get a section.
        Map<DimensionId, List<String>> out = new LinkedHashMap<>();
        for (var e : contributions.entrySet()) {
            DimensionId did = e.getKey();
            List<String> lines = new ArrayList<>(e.getValue().reportLines());
            // A missing prefix and an empty prefix are treated the same: no conservation line is
            // added.
            String prefix = conservationPrefixes.getOrDefault(did, "");
            if (!prefix.isEmpty()) {
                lines.add(ledgerDispositionLine(ledger, did, e.getValue(), prefix));
            } else if (dimHasLedgerEntries(ledger, did)) {
                diags.add(new Diagnostic(Severity.WARN, ReasonCodes.INT_CONSERVATION,
                        "차원 '" + did + "' 이 장부에 처분을 실었으나 보존식 라벨"
                                + "(ledgerConservationPrefix)을 선언하지 않아 처분 보존식 줄이 누락됨"
                                + " — 차원 구현이 장부 주석 시 라벨을 공급해야 함.",
                        null, "(dimension:" + did + ")", List.of()));
            }
            out.put(did, lines);
        }
        return out;
    }

    /** 장부의 어느 메소드에든 이 차원의 처분이 있는지. */
    private static boolean dimHasLedgerEntries(BranchLedger ledger, DimensionId did) {
        // Scans every method's per-dimension map and stops at the first one holding this
        // dimension.
        for (Map<DimensionId, Disposition> perDim : ledger.dimensionDispositions().values()) {
            if (perDim.containsKey(did)) return true;
        }
        return false;
    }

    private static String ledgerDispositionLine(BranchLedger ledger, DimensionId dim,
                                                  DimensionContribution contribution, String prefix) {
        // Counts this dimension's dispositions over all ledger methods; methods without an entry
        // for it are skipped.
        int generated = 0, placeholder = 0, notAnalyzed = 0;
        for (Map<DimensionId, Disposition> perDim : ledger.dimensionDispositions().values()) {
            Disposition d = perDim.get(dim);
            if (d == null) continue;
            switch (d) {
                case GENERATED -> generated++;
                case PLACEHOLDER -> placeholder++;
                case NOT_ANALYZED -> notAnalyzed++;
                // Dispositions other than these three add nothing, so they make the equality below
                // fail.
                default -> { /* 그 밖의 처분은 셈하지 않는다 */ }
            }
        }
        // 적용 대상 행 수 = 기여의 비-NOT_APPLICABLE 처분 수.
        int rows = 0;
        // The row count comes from the contribution, not from the ledger, so the line checks the
        // two sources against each other.
        for (Disposition d : contribution.dispositions().values()) {
            if (d != Disposition.NOT_APPLICABLE) rows++;
        }
        // Example: 5 applicable rows against 3 generated, 1 placeholder and 1 not analyzed gives
        // "prefix 5 = ... (보존식 성립=true)"; a ledger holding only 4 entries gives false.
        return prefix + " " + rows + " = 생성 " + generated + " + 자리표시 " + placeholder
                + " + 분석 못 함 " + notAnalyzed
                + "  (보존식 성립=" + (rows == generated + placeholder + notAnalyzed) + ")";
    }

    /**
     * Each count is taken from its own slot, and an absent project or selection contributes zeros
     * and empty maps.
     */
    private static RunConservation buildConservation(Optional<ProjectModel> project,
                                                     Optional<Selection> selOpt,
                                                     Map<MethodRef, BranchAnalysisState> branchStates,
                                                     List<TestClassPlan> plans,
                                                     List<WriteOutcome> writes,
                                                     List<StageResult> stages) {
        RunConservation.Builder b = new RunConservation.Builder();

        // 입구 보존식.
        int discovered = project.map(p -> p.files().size()).orElse(0);
        // Groups files by parse status; statuses that no file has do not appear as keys.
        Map<ParseStatus, Integer> filesByStatus = new LinkedHashMap<>();
        project.ifPresent(p -> {
            for (SourceFileRecord r : p.files()) {
                filesByStatus.merge(r.status(), 1, Integer::sum);
            }
        });
        b.discoveredFiles(discovered).filesByStatus(filesByStatus);

        // Like the declared methods below, the declared types are counted only once S8 has
        // selected: a run stopped before S8 (e.g. at S6) has no selection to balance them against.
        int declaredTypes = selOpt.isPresent() ? project.map(p -> p.sourceTypes().size()).orElse(0) : 0;
        int targetTypes = selOpt.map(s -> s.targetTypes().size()).orElse(0);
        Map<ReasonCode, Integer> excludedTypes = new LinkedHashMap<>();
        selOpt.ifPresent(s -> {
            for (ExclusionRecord ex : s.exclusions()) {
                if (ex.level() == ExclusionLevel.TYPE) {
                    excludedTypes.merge(ex.reason(), 1, Integer::sum);
                }
            }
        });
        b.declaredTypes(declaredTypes).targetTypes(targetTypes).excludedTypes(excludedTypes);

        int targetMethods = selOpt.map(s -> s.targetMethods().size()).orElse(0);
        // Counts the declared methods of target types only, which is the base that target plus
        // excluded method counts are compared against.
        int declaredMethods = countMethodsOfTargetTypes(project, selOpt);
        Map<ReasonCode, Integer> excludedMethods = new LinkedHashMap<>();
        selOpt.ifPresent(s -> {
            for (ExclusionRecord ex : s.exclusions()) {
                if (ex.level() == ExclusionLevel.METHOD) {
                    excludedMethods.merge(ex.reason(), 1, Integer::sum);
                }
            }
        });
        b.declaredMethods(declaredMethods).targetMethods(targetMethods).excludedMethods(excludedMethods);

        // 산출 보존식 — 케이스 실패는 빈 맵으로 두고, methodsWithCases 는 케이스가 있는 대상 메소드 수로 센다.
        int methodsWithCases = countCoveredMethods(selOpt, plans);
        b.methodsWithCases(methodsWithCases)
                .caseFailures(Map.of());
        Map<BranchAnalysisState, Integer> byState = new LinkedHashMap<>();
        // Counts only the methods that have a state entry; target methods missing from the map are
        // not counted here.
        for (BranchAnalysisState st : branchStates.values()) {
            byState.merge(st, 1, Integer::sum);
        }
        b.methodsByBranchState(byState);
        // 호출 분류는 S10(문장 연결)의 건수다: 입력 = 인식한 호출, 출력 = 연결, 탈락 = 사유별 미연결. S10 이 없으면 0.
        Optional<StageResult> link = stages.stream().filter(s -> s.stage() == StageId.S10).findFirst();
        b.recognizedCalls(link.map(StageResult::inputCount).orElse(0))
                .linkedCalls(link.map(StageResult::outputCount).orElse(0))
                .unlinkedCalls(link.map(StageResult::dropped).orElse(Map.of()));

        // Counts planned test classes and compares it with the write outcomes grouped by status.
        int planned = plans.size();
        Map<WriteStatus, Integer> writesByStatus = new LinkedHashMap<>();
        for (WriteOutcome w : writes) {
            writesByStatus.merge(w.status(), 1, Integer::sum);
        }
        b.plannedTestClasses(planned).writesByStatus(writesByStatus);

        return b.build();
    }

    private static List<ClassResult> buildClassResults(Optional<Selection> selOpt,
                                                       Map<MethodRef, BranchAnalysisState> branchStates,
                                                       List<WriteOutcome> writes,
                                                       Optional<GenerationPlan> plan,
                                                       Optional<FrameworksDecision> fw) {
        List<ClassResult> out = new ArrayList<>();
        // With no selection there are no targets, so the result is empty rather than an error.
        if (selOpt.isEmpty()) {
            return out;
        }
        Selection sel = selOpt.get();

        // 대상 클래스별 계획 클래스 — 테스트 클래스·케이스 수·쓰기 결과·차원별 통계의 출처.
        // If two plans share a target, the later one overwrites the earlier.
        Map<QualifiedName, TestClassPlan> planByTarget = new LinkedHashMap<>();
        plan.ifPresent(gp -> {
            for (TestClassPlan p : gp.classes()) {
                planByTarget.put(p.target(), p);
            }
        });

        // Produces one result per target type in selection order, whether or not a test class was
        // synthesized.
        for (QualifiedName target : sel.targetTypes()) {
            int tMethods = 0;
            int notAnalyzed = 0;
            Map<BranchAnalysisState, Integer> byState = new LinkedHashMap<>();
            // Scans all target methods for each target type, so the cost grows with types times
            // methods.
            for (MethodRef m : sel.targetMethods()) {
                if (m.owner().equals(target)) {
                    tMethods++;
                    // A method with no recorded state counts as not analyzed, which can mark the
                    // class GENERATED_WITH_GAPS.
                    BranchAnalysisState st = branchStates
                            .getOrDefault(m, BranchAnalysisState.BRANCH_NOT_ANALYZED);
                    byState.merge(st, 1, Integer::sum);
                    if (st == BranchAnalysisState.BRANCH_NOT_ANALYZED) {
                        notAnalyzed++;
                    }
                }
            }
            TestClassPlan tplan = planByTarget.get(target);
            Optional<QualifiedName> testClass = (tplan == null) ? Optional.empty() : Optional.of(testClassOf(tplan));
            int testCases = (tplan == null) ? 0 : testMethodCount(tplan);
            int covered = tMethods; // 테스트 클래스가 있으면 대상 메소드 전부를 커버된 것으로 센다.
            WriteOutcome write;
            // With no plan, a synthetic outcome is built instead of a write lookup; classStatus
            // maps SKIPPED_NOT_GENERATED to SKIPPED.
            if (tplan == null) {
                write = new WriteOutcome("(none)/" + target.sourceName(),
                        WriteStatus.SKIPPED_NOT_GENERATED,
                        Optional.of(new Diagnostic(Severity.INFO, ReasonCodes.OUT_SKIPPED_NOT_GENERATED,
                                "대상 메소드가 없어 테스트 클래스를 만들지 않음: " + target.sourceName(),
                                null, target.sourceName(), List.of())));
                // 테스트 클래스가 없으면 커버된 메소드도 없다.
                covered = 0;
            } else {
                // A plan with no matching write outcome is reported as FAILED.
                write = findWriteForPlan(tplan, writes);
            }
            ClassStatus status = classStatus(write, notAnalyzed, tMethods);

            // 차원별 통계: 계획 클래스의 차원 기여를 처분별로 센다.
            Map<DimensionId, DimensionClassStats> byDimension = new LinkedHashMap<>();
            // Dimension stats are left empty when there is no plan or the target has no planned
            // class.
            if (tplan != null) {
                for (var e : tplan.contributions().entrySet()) {
                    PlanFragment frag = e.getValue();
                    Map<Disposition, Integer> dispCounts = new LinkedHashMap<>();
                    for (ContributedCase cc : frag.cases()) {
                        dispCounts.merge(cc.disposition(), 1, Integer::sum);
                    }
                    byDimension.put(e.getKey(),
                            new DimensionClassStats(frag.cases().size(), dispCounts));
                }
            }

            // The 0 is constant for every class result; the harness kind and style are the run's
            // (S6 decision, plain when S6 did not run).
            out.add(new ClassResult(target, testClass, status,
                    tMethods, covered, testCases,
                    byState, 0, write, fw.map(FrameworksDecision::harness).orElse(HarnessKind.PLAIN),
                    fw.map(FrameworksDecision::style).orElse(HarnessStyle.NONE), byDimension));
        }
        return out;
    }

    private static WriteOutcome findWriteForPlan(TestClassPlan p, List<WriteOutcome> writes) {
        // Matches on the relative path derived from the test class name; the first equal path
        // wins.
        String rel = relPathOf(p);
        for (WriteOutcome w : writes) {
            if (w.relativePath().equals(rel)) {
                return w;
            }
        }
        // 합성된 단위에 대응하는 쓰기 결과가 없으면 자기 검증 실패로 쓰지 않은 것으로 본다.
        return new WriteOutcome(rel, WriteStatus.FAILED,
                Optional.of(new Diagnostic(Severity.ERROR, ReasonCodes.GEN_SYNTAX_CHECK_FAILED,
                        "자기 검증 실패로 쓰지 않음: " + testClassOf(p).sourceName(),
                        null, testClassOf(p).sourceName(), List.of())));
    }

    /** 계획의 테스트 클래스 정규명 — 렌더러와 같이 패키지 + 테스트 클래스 이름. */
    private static QualifiedName testClassOf(TestClassPlan p) {
        return new QualifiedName(p.packageName(), List.of(p.testClassName()));
    }

    /** 쓰인 파일의 테스트 메소드 수 — 계획 케이스에 차원 기여의 테스트 메소드를 더한다. */
    private static int testMethodCount(TestClassPlan p) {
        int n = p.cases().size();
        for (PlanFragment frag : p.contributions().values()) {
            n += frag.testMethods().size();
        }
        return n;
    }

    private static String relPathOf(TestClassPlan p) {
        // Package "com.x" with FooTest gives "com/x/FooTest.java"; an empty package gives
        // "FooTest.java".
        String simple = p.testClassName();
        String pkg = p.packageName();
        return pkg.isEmpty() ? simple + ".java" : pkg.replace('.', '/') + "/" + simple + ".java";
    }

    private static ClassStatus classStatus(WriteOutcome write, int notAnalyzed, int tMethods) {
        // Example: a CREATED write with 4 methods, 1 not analyzed gives GENERATED_WITH_GAPS; the
        // same write with 0 not analyzed gives GENERATED.
        return switch (write.status()) {
            case FAILED -> ClassStatus.FAILED;
            case SKIPPED_USER_MODIFIED, SKIPPED_NOT_GENERATED, SKIPPED_NAME_CONFLICT ->
                    ClassStatus.SKIPPED;
            // With zero methods the gap check is skipped, so any other write status yields
            // GENERATED.
            default -> (tMethods > 0 && notAnalyzed > 0)
                    ? ClassStatus.GENERATED_WITH_GAPS : ClassStatus.GENERATED;
        };
    }

    private static Counters buildCounters(List<Diagnostic> diags, List<StageResult> stages) {
        Map<ReasonCode, Integer> byReason = new LinkedHashMap<>();
        for (Diagnostic d : diags) {
            byReason.merge(d.reason(), 1, Integer::sum);
        }
        Map<String, Integer> stageIn = new LinkedHashMap<>();
        Map<String, Integer> stageOut = new LinkedHashMap<>();
        // If two stage results share a code, the later one's counts overwrite the earlier.
        for (StageResult s : stages) {
            stageIn.put(s.stage().code(), s.inputCount());
            stageOut.put(s.stage().code(), s.outputCount());
        }
        return new Counters(byReason, stageIn, stageOut);
    }

    private static RunStatus decideStatus(List<Diagnostic> diags, int targetTypeCount,
                                          Map<MethodRef, BranchAnalysisState> branchStates,
                                          List<WriteOutcome> writes) {
        // Any FATAL comes first and overrides every other condition, including having no targets.
        for (Diagnostic d : diags) {
            if (d.severity() == Severity.FATAL) {
                return RunStatus.ABORTED;
            }
        }
        if (targetTypeCount == 0) {
            return RunStatus.NOTHING_TO_DO;
        }
        // Every branch state other than NO_BRANCH and BRANCH_EXTRACTED counts as a gap. Methods
        // absent from the map are not seen here.
        boolean gaps = branchStates.values().stream()
                .anyMatch(s -> s != BranchAnalysisState.NO_BRANCH
                        && s != BranchAnalysisState.BRANCH_EXTRACTED);
        // Any failed or skipped write also marks the run as having gaps.
        for (WriteOutcome w : writes) {
            if (w.status() == WriteStatus.FAILED
                    || w.status() == WriteStatus.SKIPPED_USER_MODIFIED
                    || w.status() == WriteStatus.SKIPPED_NOT_GENERATED
                    || w.status() == WriteStatus.SKIPPED_NAME_CONFLICT) {
                gaps = true;
            }
        }
        return gaps ? RunStatus.COMPLETED_WITH_GAPS : RunStatus.COMPLETED;
    }

    private static int sum(Map<?, Integer> m) {
        int s = 0;
        for (int v : m.values()) {
            s += v;
        }
        return s;
    }

    private static int countMethodsOfTargetTypes(Optional<ProjectModel> project,
                                                 Optional<Selection> selOpt) {
        if (project.isEmpty() || selOpt.isEmpty()) {
            return 0;
        }
        ProjectModel p = project.get();
        int n = 0;
        for (QualifiedName t : selOpt.get().targetTypes()) {
            // A target type that the project cannot resolve adds no methods.
            Optional<TypeModel> tm = p.findType(t);
            if (tm.isPresent()) {
                n += tm.get().methods().size();
            }
        }
        return n;
    }

    /** 계획된 케이스가 하나라도 있는 대상 메소드 수. */
    private static int countCoveredMethods(Optional<Selection> selOpt,
                                           List<TestClassPlan> plans) {
        if (selOpt.isEmpty()) {
            return 0;
        }
        // The set removes duplicate target methods before membership tests.
        Set<MethodRef> targets = new LinkedHashSet<>(selOpt.get().targetMethods());
        Set<MethodRef> covered = new LinkedHashSet<>();
        for (TestClassPlan p : plans) {
            for (TestCase c : p.cases()) {
                if (targets.contains(c.targetMethod())) {
                    covered.add(c.targetMethod());
                }
            }
        }
        return covered.size();
    }

    /** RunReportContributor 에 실행 수준 값(설정·대상 JDK·프레임워크)을 넘기는 컨텍스트. */
    private static final class RunLevelContext implements RunReportContext {
        private final GeneratorConfig config;
        private final Optional<TargetJdk> targetJdk;
        private final Optional<FrameworksView> frameworks;

        /**
         * Values are captured once at construction, so contributors see the slots as they were
         * when assemble started the loop.
         */
        RunLevelContext(RunContext ctx) {
            this.config = ctx.request().config();
            this.targetJdk = ctx.find(Slots.TARGET_JDK);
            // Exposes the values of the frameworks slot through a separate view type.
            this.frameworks = ctx.find(Slots.FRAMEWORKS)
                    .map(d -> new FrameworksView(d.junitMajor(), d.harness(), d.style(), d.fixed(),
                            d.databaseId(), d.dataSource()));
        }

        @Override public GeneratorConfig config() { return config; }
        @Override public Optional<TargetJdk> targetJdk() { return targetJdk; }
        @Override public Optional<FrameworksView> frameworks() { return frameworks; }
    }
}
