/*
 * Turns the selected target types and methods into test plans in two layers: a stubbed
 * signature-level unit for every target type with selected methods and, when a static type model
 * exists, a branch-covering test class plan. Dimension contributions are folded into each
 * successful plan as it is built, while their dispositions, report lines, diagnostics and statuses
 * are gathered across all types. The slots SYNTH, PLAN, LEDGER and the two dimension slots are
 * written only after the loop, so an exception mid-loop publishes nothing. The order of
 * targetTypes() and of the dimensions list fixes the order of plans, ledger entries and
 * contributions.
 */
package tgen.app.stage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.algo.resolve.HierarchyService;
import tgen.algo.resolve.Selection;
import tgen.algo.synth.InstantiationFact;
import tgen.algo.synth.MethodFact;
import tgen.algo.synth.SynthesisInput;
import tgen.algo.synth.SynthesisResult;
import tgen.algo.synth.SynthesizedUnit;
import tgen.algo.synth.TestCaseSynthesizer;
import tgen.algo.synth.TestSynthesizer;
import tgen.app.FrameworksDecision;
import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchCaseEntry;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.CensusCheck;
import tgen.domain.branch.CensusResult;
import tgen.domain.branch.Disposition;
import tgen.domain.branch.ParameterUsage;
import tgen.domain.branch.ParameterUsageKind;
import tgen.domain.code.MethodKind;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.TypeKind;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.HarnessKind;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.framework.TargetJdk;
import tgen.domain.plan.CaseKind;
import tgen.domain.plan.GenerationPlan;
import tgen.domain.plan.HarnessStyle;
import tgen.domain.plan.InstantiationKind;
import tgen.domain.plan.TestCase;
import tgen.domain.plan.TestClassPlan;
import tgen.domain.report.BranchLedger;
import tgen.domain.report.ExclusionRecord;
import tgen.domain.sqlmap.StatementCall;
import tgen.domain.sqlmap.StatementId;
import tgen.spi.ClasspathIndex;
import tgen.spi.ContributionStatus;
import tgen.spi.DimensionClassStats;
import tgen.spi.DimensionContext;
import tgen.spi.DimensionContribution;
import tgen.spi.DimensionId;
import tgen.spi.GenerationDimension;
import tgen.spi.PlanFragment;

/**
 * S11 "기계적 계획 합성". PER_CLASS.
 *
 * <p>대상 타입마다 {@link TestSynthesizer} 로 시그니처 단위 스텁드 계획을 합성하고, 타입 모델이 있으면
 * {@link TestCaseSynthesizer} 로 분기커버 테스트 케이스({@link TestClassPlan})를 결정한다. 활성
 * {@link GenerationDimension} 마다 {@link GenerationDimension#contribute} 를 호출해 반환된
 * {@link PlanFragment} 는 {@link TestClassPlan#withContribution} 으로 합치고, {@link Disposition} 은
 * 사이드 테이블에 등록하며, 보고·진단은 {@code Slots.DIMENSION_CONTRIBUTIONS} 로 모은다.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class SynthesizeStage implements PipelineStage {

    private final TestSynthesizer synthesizer;
    // Immutable copy made in the constructor; its order decides both the order dimensions
    // contribute to a plan and the order of the contribution slot.
    private final List<GenerationDimension> dimensions;

    /**
     * 테스트 합성기와 생성 차원 목록을 주입한다.
     *
     * @param synthesizer 스텁드/인스턴스화 계획 합성기
     * @param dimensions 등록된 생성 차원 전 항목(없으면 빈 목록)
     * @throws IllegalArgumentException synthesizer 또는 dimensions 가 null 일 때
     */
    public SynthesizeStage(
            final TestSynthesizer synthesizer, final List<GenerationDimension> dimensions) {
        if (synthesizer == null) {
            throw new IllegalArgumentException("synthesizer 는 null 일 수 없다");
        }
        if (dimensions == null) {
            throw new IllegalArgumentException("dimensions 는 null 일 수 없다(없으면 빈 목록)");
        }
        this.synthesizer = synthesizer;
        // List.copyOf also rejects null elements, so a null dimension fails at construction rather
        // than inside execute.
        this.dimensions = List.copyOf(dimensions);
    }

    @Override
    public StageId id() {
        return StageId.S11;
    }

    @Override
    public Granularity granularity() {
        return Granularity.PER_CLASS;
    }

    /**
     * 선정 대상마다 테스트 계획을 합성한다.
     *
     * <p>절차: (1) 대상 타입별 {@link MethodFact} 를 모아 {@link TestSynthesizer} 로 스텁드 계획을
     * 합성한다. (2) 같은 대상 타입의 {@link TypeModel} 이 있으면 {@link TestCaseSynthesizer#synthesize}
     * 로 분기커버 테스트 케이스를 결정하고, 활성 dimension 의 기여를 합친다. (3) SYNTH, PLAN, LEDGER,
     * DIMENSION_CONTRIBUTIONS, DIMENSION_CONSERVATION_PREFIXES 슬롯에 결과를 put 한다.
     */
    @Override
    public StageResult execute(RunContext ctx) {
        final Selection selection = ctx.get(Slots.SELECTION);
        final FrameworksDecision fw = ctx.get(Slots.FRAMEWORKS);
        final TargetJdk jdk = ctx.get(Slots.TARGET_JDK);
        final ProjectModel project = ctx.get(Slots.PROJECT);
        final ClasspathIndex classpath = ctx.get(Slots.CLASSPATH);
        final GeneratorConfig config = ctx.get(Slots.CONFIG);
        // A missing JAVA_BRANCHES slot becomes an empty map, which makes branchesFor use the
        // not-analyzed fallback for every method.
        Map<MethodRef, BranchAnalysis> extractedBranches = ctx.get(Slots.JAVA_BRANCHES);
        if (extractedBranches == null) {
            extractedBranches = Map.of();
        }
        // The optional SQL slots default to empty maps.
        final Map<MethodRef, Analyzed<List<StatementCall>>> statementCalls =
                ctx.find(Slots.STATEMENT_CALLS).orElse(Map.of());
        final Map<StatementId, BranchAnalysis> sqlBranches =
                ctx.find(Slots.SQL_BRANCHES).orElse(Map.of());

        // Built once per run and shared by every target's constructor lookup.
        final HierarchyService hierarchy = new HierarchyService(project, classpath);
        final TestCaseSynthesizer testCaseSynthesizer =
                new TestCaseSynthesizer(project, classpath, config);
        // Only a major version of exactly 4 selects JUnit 4; any other value, such as 3 or 6, is
        // treated as JUnit 5.
        final JUnitVersion junit =
                fw.junitMajor() == 4 ? JUnitVersion.JUNIT4 : JUnitVersion.JUNIT5;

        final HarnessKind harness = fw.harness();
        final HarnessStyle style = fw.style();
        // Every target type is seeded first so the map keeps target order; a method whose owner is
        // not a target type still gets a key but is never reached, because the main loop walks
        // targetTypes().
        final Map<QualifiedName, List<MethodRef>> methodsByType = new LinkedHashMap<>();
        for (final QualifiedName t : selection.targetTypes()) {
            methodsByType.put(t, new ArrayList<>());
        }
        for (final MethodRef m : selection.targetMethods()) {
            methodsByType.computeIfAbsent(m.owner(), k -> new ArrayList<>()).add(m);
        }

        final List<SynthesizedUnit> units = new ArrayList<>();
        final List<TestClassPlan> plans = new ArrayList<>();
        final List<BranchCaseEntry> allEntries = new ArrayList<>();
        final List<ExclusionRecord> allExclusions = new ArrayList<>();
        // Totals fed to the ledger: cases enumerated by the synthesizer and cases covered by a
        // non-placeholder test.
        int enumerated = 0;
        int generatedWithTest = 0;
        // Counts only targets that reached synthesis; it becomes the stage's input count.
        int typesWithMethods = 0;
        // dimension 기여 집계
        final Map<BranchCaseId, Map<DimensionId, Disposition>> sideTable = new LinkedHashMap<>();
        final Map<DimensionId, List<String>> dimReportLines = new LinkedHashMap<>();
        final Map<DimensionId, Map<BranchCaseId, Disposition>> dimDispositions = new LinkedHashMap<>();
        final Map<DimensionId, List<Diagnostic>> dimDiags = new LinkedHashMap<>();
        final Map<DimensionId, ContributionStatus> dimStatus = new LinkedHashMap<>();
        final List<Diagnostic> stageDiags = new ArrayList<>();

        for (final QualifiedName target : selection.targetTypes()) {
            final List<MethodRef> methodRefs = methodsByType.getOrDefault(target, List.of());
            if (methodRefs.isEmpty()) {
                continue; // 테스트할 메서드가 없는 대상은 합성하지 않는다
            }
            typesWithMethods++;
            // An unknown type yields a null model, which the helpers treat as "no signature
            // information".
            final TypeModel model = project.findType(target).orElse(null);
            final InstantiationFact instantiation = resolveInstantiation(hierarchy, model, target);
            final List<MethodFact> methodFacts = resolveMethods(model, methodRefs);
            // The harness is passed by enum name and the JDK as its feature number, so the stub
            // synthesizer needs no framework types.
            final SynthesisInput input = new SynthesisInput(
                    target, instantiation, methodFacts, fw.harness().name(),
                    fw.junitMajor(), jdk.level().feature());
            units.add(synthesizer.synthesize(input));

            // 분기커버 테스트 케이스 합성
            if (model == null) {
                // The stub unit above is already recorded, so a type without a model still appears
                // in SYNTH but contributes no plan, ledger entries or exclusions.
                continue; // 정적 모델이 없으면 분기커버 합성을 건너뛴다(스텁드 계획만 유지)
            }
            // Refs that the model does not declare are dropped here, so the branch-covering plan
            // can cover fewer methods than the stub unit.
            final List<MethodModel> targetMethods = resolveMethodModels(model, methodRefs);
            final Map<MethodRef, BranchAnalysis> javaBranches =
                    branchesFor(targetMethods, extractedBranches);
            final SynthesisResult result =
                    testCaseSynthesizer.synthesize(
                            model,
                            targetMethods,
                            javaBranches,
                            statementCalls,
                            sqlBranches,
                            junit,
                            jdk,
                            harness,
                            style);
            final List<BranchCaseEntry> typeEntries = result.ledger();

            // 활성 dimension 의 기여를 계획과 사이드 테이블에 합친다
            if (result.plan() instanceof Outcome.Ok<TestClassPlan> ok) {
                TestClassPlan plan = ok.value();
                // The context captures the plan before any contribution; since plan is reassigned
                // below, every dimension sees the synthesized baseline, not fragments added by
                // earlier dimensions.
                final DimensionContext dctx =
                        new BaselineDimensionContext(
                                target,
                                model,
                                project,
                                classpath,
                                config,
                                junit,
                                harness,
                                style,
                                jdk,
                                plan,
                                typeEntries,
                                ctx.find(Slots.SERVLET_MAPPINGS).orElse(List.of()));
                for (final GenerationDimension d : dimensions) {
                    // A disabled dimension leaves no status, so unless it contributes for some
                    // other type it is absent from the contribution slot.
                    if (!d.enabled(config)) {
                        continue;
                    }
                    final DimensionContribution c = d.contribute(dctx);
                    final DimensionId did = c.id();
                    // Fragments accumulate in dimensions-list order on the returned plan, which is
                    // why plan is reassigned each time.
                    plan = plan.withContribution(did, c.planFragment());
                    for (final Map.Entry<BranchCaseId, Disposition> de :
                            c.dispositions().entrySet()) {
                        // Keyed per dimension, so different dimensions can each record a
                        // disposition for the same branch case; the same dimension reporting the
                        // same case again overwrites its earlier value.
                        sideTable
                                .computeIfAbsent(de.getKey(), k -> new LinkedHashMap<>())
                                .put(did, de.getValue());
                        dimDispositions
                                .computeIfAbsent(did, k -> new LinkedHashMap<>())
                                .put(de.getKey(), de.getValue());
                    }
                    dimReportLines
                            .computeIfAbsent(did, k -> new ArrayList<>())
                            .addAll(c.reportLines());
                    dimDiags
                            .computeIfAbsent(did, k -> new ArrayList<>())
                            .addAll(c.diagnostics());
                    // The same diagnostics go both to the per-dimension list and to the stage
                    // result, so they surface in both places.
                    stageDiags.addAll(c.diagnostics());
                    // Folds this type's status into the run-wide status for the dimension; see
                    // combineStatus for the precedence.
                    dimStatus.merge(did, c.status(), SynthesizeStage::combineStatus);
                }
                plans.add(plan);
            }
            allEntries.addAll(typeEntries);
            allExclusions.addAll(result.exclusions());
            // Taken from every synthesized type, including those whose plan failed, while covered
            // cases come only from Ok plans.
            enumerated += result.conservation().enumeratedCases();
            generatedWithTest += generatedWithTest(result);
        }

        ctx.put(Slots.SYNTH, units, id());
        final GenerationPlan genPlan =
                new GenerationPlan(plans, allExclusions, selection.targetMethods().size());
        ctx.put(Slots.PLAN, genPlan, id());
        final BranchLedger ledger =
                new BranchLedger.Builder()
                        .entries(allEntries)
                        .enumeratedCases(enumerated)
                        .generatedWithCoveringTest(generatedWithTest)
                        .dimensionDispositions(sideTable)
                        .build();
        ctx.put(Slots.LEDGER, ledger, id());
        // 기여가 있었던 dimension 만 슬롯에 모은다
        final Map<DimensionId, DimensionContribution> contributions = new LinkedHashMap<>();
        final Map<DimensionId, String> conservationPrefixes = new LinkedHashMap<>();
        // Rebuilt per dimension with an empty fragment and empty class stats, because fragments
        // already live in the plans; only dispositions, report lines, diagnostics and the merged
        // status carry over.
        for (final GenerationDimension d : dimensions) {
            final DimensionId did = d.id();
            // Only dimensions with a recorded status appear, so a dimension disabled or never
            // reached for any type is left out of both dimension slots.
            if (!dimStatus.containsKey(did)) {
                continue;
            }
            contributions.put(
                    did,
                    new DimensionContribution(
                            did,
                            dimStatus.get(did),
                            PlanFragment.empty(),
                            dimDispositions.getOrDefault(did, Map.of()),
                            DimensionClassStats.empty(),
                            dimReportLines.getOrDefault(did, List.of()),
                            dimDiags.getOrDefault(did, List.of())));
            conservationPrefixes.put(did, d.ledgerConservationPrefix());
        }
        ctx.put(Slots.DIMENSION_CONTRIBUTIONS, contributions, id());
        ctx.put(Slots.DIMENSION_CONSERVATION_PREFIXES, conservationPrefixes, id());

        // Input is the number of targets with methods and output the number of stub units; since
        // each such target yields one unit, the two match unless synthesis throws, and nothing is
        // reported as dropped.
        return new StageResult(id(), typesWithMethods, units.size(), Map.of(), stageDiags);
    }

    // Precedence is CONTRIBUTED over NOT_ANALYZED over NOT_APPLICABLE; for example NOT_APPLICABLE
    // for one type and NOT_ANALYZED for another merges to NOT_ANALYZED, and a later CONTRIBUTED
    // wins over both.
    private static ContributionStatus combineStatus(final ContributionStatus a,
            final ContributionStatus b) {
        if (a == ContributionStatus.CONTRIBUTED || b == ContributionStatus.CONTRIBUTED) {
            return ContributionStatus.CONTRIBUTED;
        }
        if (a == ContributionStatus.NOT_ANALYZED || b == ContributionStatus.NOT_ANALYZED) {
            return ContributionStatus.NOT_ANALYZED;
        }
        return ContributionStatus.NOT_APPLICABLE;
    }

    /** OK 계획에서 PLACEHOLDER 가 아닌 테스트 케이스가 커버하는 분기 케이스 수(generatedWithCoveringTest 입력). */
    private static int generatedWithTest(final SynthesisResult result) {
        // For example cases covering 3 and 2 branch cases plus a placeholder covering 1 give 5; a
        // non-Ok plan gives 0.
        if (result.plan() instanceof Outcome.Ok<TestClassPlan> ok) {
            int n = 0;
            for (final TestCase c : ok.value().cases()) {
                if (c.kind() != CaseKind.PLACEHOLDER) {
                    n += c.covers().size();
                }
            }
            return n;
        }
        return 0;
    }

    /**
     * 대상 메서드별 {@link BranchAnalysis}. {@code Slots.JAVA_BRANCHES} 의 S9 추출 결과가 있으면 그대로
     * 쓰고, 없으면 {@link ReasonCodes#BR_BODY_UNAVAILABLE} 진단을 단 미분석 폴백을 쓴다.
     */
    private static Map<MethodRef, BranchAnalysis> branchesFor(
            final List<MethodModel> methods,
            final Map<MethodRef, BranchAnalysis> extracted) {
        final Map<MethodRef, BranchAnalysis> out = new LinkedHashMap<>();
        for (final MethodModel mm : methods) {
            final BranchAnalysis fromS9 = extracted.get(mm.ref());
            out.put(mm.ref(), fromS9 != null ? fromS9 : notAnalyzedOne(mm));
        }
        return out;
    }

    // Zero counts, an UNKNOWN usage for every parameter and an UNCOMPARABLE census mark the method
    // as unanalyzed rather than branch-free, and the warning rides on the not-analyzed result.
    private static BranchAnalysis notAnalyzedOne(final MethodModel mm) {
        final BranchOwner owner = new BranchOwner.JavaMethodOwner(mm.ref());
        final Diagnostic gap =
                new Diagnostic(
                        Severity.WARN,
                        ReasonCodes.BR_BODY_UNAVAILABLE,
                        "분기 분석 결과 없음(S9 미산출) — 분기 유무 미상",
                        mm.location(),
                        mm.ref().name(),
                        List.of());
        final Analyzed<List<BranchPoint>> branches =
                Analyzed.notAnalyzed(List.of(), List.of(gap));
        final List<ParameterUsage> usages = new ArrayList<>();
        for (final ParameterModel p : mm.parameters()) {
            usages.add(new ParameterUsage(p.index(), ParameterUsageKind.UNKNOWN));
        }
        return new BranchAnalysis(
                owner,
                branches,
                0,
                0,
                usages,
                new CensusCheck(CensusResult.UNCOMPARABLE, List.of()),
                List.of(),
                Optional.empty());
    }

    /** 타입 모델에서 선정 대상 메서드 모델을 순서대로 찾는다(찾지 못한 ref 는 건너뛴다). */
    private static List<MethodModel> resolveMethodModels(
            final TypeModel model, final List<MethodRef> methodRefs) {
        // Returns an empty list when model has no matching methods, which still lets the case
        // synthesizer run for the type.
        final List<MethodModel> out = new ArrayList<>();
        for (final MethodRef ref : methodRefs) {
            final MethodModel mm = findMethod(model, ref);
            if (mm != null) {
                out.add(mm);
            }
        }
        return out;
    }

    /**
     * 대상 타입의 인스턴스화 사실을 해소한다.
     *
     * <ul>
     *   <li>대상 패키지에서 접근 가능한 생성자 → {@link InstantiationKind#DEFAULT_CONSTRUCTOR} 또는 {@link
     *       InstantiationKind#CONSTRUCTOR_WITH_ARGS}
     *   <li>선언 생성자가 없는 비추상 클래스 → 기본 생성자를 가정한다
     *   <li>그 밖의 경우 → 사유 진단이 달린 {@link InstantiationKind#NULL_FALLBACK}
     * </ul>
     */
    private static InstantiationFact resolveInstantiation(
            final HierarchyService hierarchy,
            final TypeModel model,
            final QualifiedName target) {
        // The target's own package is passed as the accessing package for the constructor lookup.
        final String testPkg = target.packageName();
        final Outcome<MethodModel> accessible =
                hierarchy.findAccessibleConstructor(target, testPkg);
        if (accessible instanceof Outcome.Ok<MethodModel> ok) {
            final MethodModel ctor = ok.value();
            final List<TypeRef> paramTypes = parameterTypes(ctor.parameters());
            // For example a constructor taking (String, int) gives CONSTRUCTOR_WITH_ARGS with
            // those two types, and one with no parameters gives DEFAULT_CONSTRUCTOR.
            final InstantiationKind kind =
                    paramTypes.isEmpty()
                            ? InstantiationKind.DEFAULT_CONSTRUCTOR
                            : InstantiationKind.CONSTRUCTOR_WITH_ARGS;
            return new InstantiationFact(kind, paramTypes, Optional.empty());
        }
        // 선언 생성자가 아예 없는 비추상 클래스는 기본 생성자를 가정한다
        if (model != null
                && model.kind() == TypeKind.CLASS
                && !model.modifiers().isAbstract()
                && !hasAnyConstructor(model)) {
            return new InstantiationFact(
                    InstantiationKind.DEFAULT_CONSTRUCTOR, List.of(), Optional.empty());
        }
        // 인스턴스화 불가 또는 접근 불가: 사유 진단과 함께 NULL_FALLBACK
        final Diagnostic why =
                new Diagnostic(
                        Severity.INFO,
                        ReasonCodes.SYN_NO_ACCESSIBLE_CONSTRUCTOR,
                        "접근 가능한 생성자가 없다 — 렌더 seam 은 자리표시로 둔다: "
                                + target.sourceName(),
                        null,
                        target.sourceName(),
                        List.of());
        return new InstantiationFact(
                InstantiationKind.NULL_FALLBACK, List.of(), Optional.of(why));
    }

    /**
     * 선정 대상 메서드의 시그니처 사실을 만든다. 타입 모델에 메서드가 있으면 시그니처를 채우고, 없으면
     * 파라미터 0 · 비정적 · void 반환으로 둔다.
     */
    private static List<MethodFact> resolveMethods(
            final TypeModel model, final List<MethodRef> methodRefs) {
        final List<MethodFact> facts = new ArrayList<>();
        for (final MethodRef ref : methodRefs) {
            final MethodModel mm = findMethod(model, ref);
            if (mm != null) {
                facts.add(
                        new MethodFact(
                                ref,
                                ref.name(),
                                parameterTypes(mm.parameters()),
                                mm.modifiers().isStatic(),
                                mm.returnType()));
            } else {
                // The fallback keeps one fact per selected ref, so the stub unit lists every
                // selected method even when the model lacks it.
                facts.add(
                        new MethodFact(
                                ref,
                                ref.name(),
                                List.of(),
                                false,
                                new PrimitiveTypeRef(PrimitiveKind.VOID)));
            }
        }
        return facts;
    }

    // A linear scan matching by MethodRef equality; a null model or no match gives null, which
    // callers use to skip or fall back.
    private static MethodModel findMethod(final TypeModel model, final MethodRef ref) {
        if (model == null) {
            return null;
        }
        for (final MethodModel m : model.methods()) {
            if (m.ref().equals(ref)) {
                return m;
            }
        }
        return null;
    }

    // Looks only at members declared in the model, with kind CONSTRUCTOR.
    private static boolean hasAnyConstructor(final TypeModel model) {
        for (final MethodModel m : model.methods()) {
            if (m.kind() == MethodKind.CONSTRUCTOR) {
                return true;
            }
        }
        return false;
    }

    // Keeps parameter order, so the result matches the declared signature position by position.
    private static List<TypeRef> parameterTypes(final List<ParameterModel> parameters) {
        final List<TypeRef> types = new ArrayList<>();
        for (final ParameterModel p : parameters) {
            types.add(p.type());
        }
        return types;
    }
}
