/*
 * Builds one test class plan for a target type by walking its target methods, merging SQL
 * statement branches into each method's Java branch analysis when both exist, turning branch cases
 * into runnable or placeholder test cases, and recording a verdict for every case. A shared
 * `usedNames` set keeps test names unique across the whole class, and per-method verdict maps feed
 * `LedgerRecorder` entries. Counters gathered along the way produce both the plan's
 * `LedgerSummary` and the conservation `BranchLedger`. An empty method list short-circuits to a
 * `NotFound` outcome with a type-level exclusion.
 */
package tgen.algo.synth;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import tgen.algo.resolve.HierarchyService;
import tgen.algo.sqlmap.SqlBranchCombiner;
import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchAnalysisState;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseEntry;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.CaseDisposition;
import tgen.domain.branch.Confidence;
import tgen.domain.code.MethodModel;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.HarnessKind;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.framework.TargetJdk;
import tgen.domain.plan.ArgumentSpec;
import tgen.domain.plan.CaseKind;
import tgen.domain.plan.ExceptionPolicy;
import tgen.domain.plan.ExpectationSpec;
import tgen.domain.plan.HarnessSpec;
import tgen.domain.plan.HarnessStyle;
import tgen.domain.plan.InstantiationKind;
import tgen.domain.plan.InstantiationSpec;
import tgen.domain.plan.LedgerSummary;
import tgen.domain.plan.PlaceholderInfo;
import tgen.domain.plan.TestCase;
import tgen.domain.plan.TestClassPlan;
import tgen.domain.plan.ValueSpec;
import tgen.domain.report.BranchLedger;
import tgen.domain.report.ExclusionLevel;
import tgen.domain.report.ExclusionRecord;
import tgen.domain.sqlmap.StatementCall;
import tgen.domain.sqlmap.StatementId;
import tgen.spi.ClasspathIndex;

/**
 * 조합→명명→인수 구성→계획 조립→원장 기록을 묶어 대상 타입의 테스트 클래스 계획을 만든다.
 */
public final class TestCaseSynthesizer {

    private final ProjectModel project;
    private final ClasspathIndex classpath;
    private final GeneratorConfig config;
    private final HierarchyService hierarchy;

    /**
     * These collaborators are created once per synthesizer and reused across every `synthesize`
     * call.
     */
    private final NamingStrategy naming = new NamingStrategy();
    private final CaseNamer caseNamer = new CaseNamer();
    private final CaseCombinationStrategy combination = new EachCaseOnceStrategy();
    private final DefaultValueProvider defaults = new TableDefaultValueProvider();
    private final InstantiationPlanner planner = new InstantiationPlanner(InstantiationStrategies.defaultChain());
    /**
     * Assigned in the constructor because they need `project` or depend on the field-initialized
     * helpers.
     */
    private final SetupStepPlanner setupPlanner;
    private final ValueSpecFactory valueFactory = new ValueSpecFactory();
    private final ArgumentBuilder argBuilder;
    private final LedgerRecorder ledgerRecorder = new LedgerRecorder();
    private final SqlBranchCombiner sqlCombiner;

    /**
     * Field initializers run before this body, so `defaults`, `planner` and `valueFactory` already
     * exist when `argBuilder` is built; `setupPlanner` must be assigned before `argBuilder`
     * because it is passed into it.
     */
    public TestCaseSynthesizer(ProjectModel project, ClasspathIndex classpath, GeneratorConfig config) {
        if (project == null || classpath == null || config == null) {
            throw new IllegalArgumentException("TestCaseSynthesizer 의 인자는 null 일 수 없다");
        }
        this.project = project;
        this.classpath = classpath;
        this.config = config;
        this.hierarchy = new HierarchyService(project, classpath);
        this.setupPlanner = new SetupStepPlanner(project);
        this.argBuilder = new ArgumentBuilder(defaults, planner, setupPlanner, valueFactory);
        this.sqlCombiner = new SqlBranchCombiner(project);
    }

    /**
     * Every argument must be non-null, and `javaBranches` must hold an entry for each method in
     * `targetMethods`; otherwise an `IllegalArgumentException` is thrown.
     */
    public SynthesisResult synthesize(
            TypeModel target,
            List<MethodModel> targetMethods,
            Map<MethodRef, BranchAnalysis> javaBranches,
            Map<MethodRef, Analyzed<List<StatementCall>>> statementCalls,
            Map<StatementId, BranchAnalysis> sqlBranches,
            JUnitVersion junit,
            TargetJdk targetJdk,
            HarnessKind harness,
            HarnessStyle style) {
        requireNonNulls(target, targetMethods, javaBranches, statementCalls,
                sqlBranches, junit, targetJdk, harness, style);

        List<Diagnostic> diagnostics = new ArrayList<>();
        List<ExclusionRecord> exclusions = new ArrayList<>();
        List<BranchCaseEntry> allEntries = new ArrayList<>();

        // 대상 메소드가 없으면 테스트 클래스를 만들지 않고 NotFound 를 돌려준다.
        if (targetMethods.isEmpty()) {
            // Records the skip at type level under the target's source name so the report still
            // explains why no test class exists.
            exclusions.add(new ExclusionRecord(ExclusionLevel.TYPE, target.name().sourceName(),
                    ReasonCodes.SYN_NO_TARGET_METHODS,
                    "대상 메소드가 없다 — 테스트 클래스를 만들지 않는다"));
            // An empty ledger with zero enumerated and zero generated counts keeps the result
            // shape the same as the normal path.
            BranchLedger empty = ledgerRecorder.assemble(List.of(), 0, 0);
            return new SynthesisResult(
                    new Outcome.NotFound<>("대상 메소드 0", List.of(target.name().sourceName())),
                    List.of(), exclusions, diagnostics, empty);
        }

        // The test class is placed in the target's own package.
        String testPackage = target.name().packageName();
        ValueContext valueCtx = new ValueContext(targetJdk.level().feature(), config);
        InstantiationContext rootCtx = new InstantiationContext(testPackage, project, classpath,
                hierarchy, config, valueCtx, defaults, planner);

        QualifiedName testClassQn = naming.testClassName(target.name());
        String testClassSimple = last(testClassQn);
        TypeRef targetRef = classRef(target.name());

        TestClassPlan.Builder plan = TestClassPlan.builder()
                .target(target.name())
                .packageName(testPackage)
                .testClassName(testClassSimple)
                .harness(minimalHarness(harness, style))
                .junit(junit)
                .targetJdk(targetJdk)
                .outputCharset(StandardCharsets.UTF_8);

        // 수신자 인스턴스 계획. 만들 수 없으면 NULL_FALLBACK 으로 기록한다.
        ValueSpec recvVal = planner.plan(targetRef, rootCtx);
        // If the planner returns anything other than a new-instance, enum-constant or null value,
        // no receiver is set on the plan.
        if (recvVal instanceof ValueSpec.NewInstanceValue ni) {
            plan.receiver(ni.spec());
        } else if (recvVal instanceof ValueSpec.EnumConstantValue ec) {
            // enum 대상은 그 상수를 수신자로 쓴다 — pkg.Color.RED.
            plan.receiver(new InstantiationSpec(targetRef, InstantiationKind.ENUM_FIRST_CONSTANT, List.of(),
                    Optional.empty(), Optional.of(ec.enumType().sourceName() + "." + ec.constant()), Optional.empty()));
        } else if (recvVal instanceof ValueSpec.NullValue nv) {
            plan.receiver(new InstantiationSpec(targetRef, InstantiationKind.NULL_FALLBACK,
                    List.of(), Optional.empty(), Optional.empty(), Optional.of(nv.why())));
        }

        // Shared across all methods, so two methods cannot produce the same test name within this
        // class.
        Set<String> usedNames = new LinkedHashSet<>();
        // Clamps the per-method case cap to at least 1; a configured 0 or -5 becomes 1.
        int cap = Math.max(1, config.branch().maxCasesPerMethod());
        // Only the exact string "report-only" enables this mode; any other value, including
        // different casing, builds placeholder tests.
        boolean reportOnly = "report-only".equals(config.branch().placeholderPolicy());

        // Counts every independently enumerated branch case, including uncapped, placeholder,
        // infeasible and merged SQL cases.
        int enumeratedIndependent = 0;
        int runnableCount = 0;
        int placeholderTestCount = 0;
        // Counts branch case ids covered by runnable tests, not the number of tests themselves.
        int generatedWithTest = 0;

        for (MethodModel mm : targetMethods) {
            BranchAnalysis javaBa = javaBranches.get(mm.ref());
            // 사전 조건 위반: javaBranches 에는 targetMethods 의 기록이 반드시 있어야 한다(§8.16).
            if (javaBa == null) {
                // Throws on a missing entry rather than guessing, so a caller bug fails the whole
                // synthesis.
                throw new IllegalArgumentException(
                        "javaBranches 에 대상 메소드의 분기 분석이 없다(§8.16 사전조건): " + mm.ref().name());
            }
            Analyzed<List<StatementCall>> calls = statementCalls.get(mm.ref());
            BranchAnalysis ba = javaBa;
            SqlBranchCombiner.Merged merged = null;
            // SQL branches are merged only when the method has statement calls and its Java
            // analysis is not `NOT_ANALYZED`; `ba` then becomes the merged analysis used for every
            // later step.
            if (calls != null && javaBa.branches().completeness() != Analyzed.Completeness.NOT_ANALYZED) {
                merged = sqlCombiner.merge(javaBa, calls, sqlBranches);
                ba = merged.mergedBa();
            }
            boolean isStatic = mm.modifiers().isStatic();
            String baseName = baseName(mm);
            tgen.domain.plan.BranchAnalysisNote note = noteFor(ba);
            Map<BranchCaseId, LedgerRecorder.CaseVerdict> verdicts = new LinkedHashMap<>();

            // With no usable branch analysis, exactly one default-argument runnable case is built
            // and counted as one enumerated case.
            if (ba.branches().completeness() == Analyzed.Completeness.NOT_ANALYZED) {
                // 분기를 분석하지 못함 → 기본값 케이스 1개만 만든다.
                CasePlanDraft def = new CasePlanDraft(CaseKind.DEFAULT, new LinkedHashMap<>(), Optional.empty());
                List<ArgumentSpec> args = argBuilder.build(mm, def, rootCtx).arguments();
                String name = caseNamer.name(baseName, def, 0, usedNames);
                plan.addCase(runnableCase(name, mm, CaseKind.DEFAULT, List.of(),
                        "기본값 케이스(분기 분석 실패: " + note.state() + ")", args, isStatic, note));
                runnableCount++;
                // `verdicts` is still empty here, so the recorder gets no per-case dispositions
                // for this method.
                allEntries.addAll(ledgerRecorder.entriesFor(ba, verdicts));
                enumeratedIndependent++;
                continue;
            }

            List<BranchCase> cases = collectCases(ba);
            // Adds all collected cases before the cap is applied, so cases the strategy leaves out
            // still count as enumerated.
            enumeratedIndependent += cases.size();
            CombinationResult comb = combination.combine(cases, cap);
            int caseIndex = 0;

            for (CasePlanDraft draft : comb.drafts()) {
                BuiltArguments built = argBuilder.build(mm, draft, rootCtx);
                // A `DEFAULT` draft stays runnable even when its arguments are degraded; only
                // branch-targeted drafts are demoted to placeholders.
                boolean degraded = built.degraded() && draft.kind() != CaseKind.DEFAULT;
                // The index advances for every draft, including demoted ones, so naming indices
                // match draft order.
                String name = caseNamer.name(baseName, draft, caseIndex++, usedNames);
                // Fully qualified test reference such as "FooTest#testBar" that is stored in the
                // ledger verdicts.
                String fq = testClassSimple + "#" + name;
                if (degraded) {
                    // 인수 값을 만들지 못함 → 자리표시로 강등.
                    Diagnostic reason = built.reasons().isEmpty()
                            ? diag(ReasonCodes.SYN_PROPERTY_UNSETTABLE, "값을 넣지 못해 자리표시로 강등")
                            : built.reasons().get(0);
                    plan.addCase(placeholderCase(name, mm, draft.covers(),
                            "자리표시(값 설정 불가): " + descOf(draft), built.arguments(), isStatic, note,
                            reason, junit, draft.covers()));
                    placeholderTestCount++;
                    // Every case id the demoted draft covers is marked placeholder with the same
                    // test reference and reason.
                    for (BranchCaseId cid : draft.covers()) {
                        verdicts.put(cid, new LedgerRecorder.CaseVerdict(CaseDisposition.PLACEHOLDER,
                                Optional.of(fq), Optional.of(reason), false));
                    }
                    continue;
                }
                plan.addCase(runnableCase(name, mm, draft.kind(), draft.covers(), descOf(draft),
                        built.arguments(), isStatic, note));
                runnableCount++;
                // A runnable draft covering three case ids adds 3 here but only 1 to
                // `runnableCount`.
                generatedWithTest += draft.covers().size();
                for (BranchCaseId cid : draft.covers()) {
                    // A later `put` for the same case id replaces an earlier verdict, since the
                    // map is keyed by id.
                    verdicts.put(cid, new LedgerRecorder.CaseVerdict(CaseDisposition.GENERATED,
                            Optional.of(fq), Optional.empty(), false));
                }
            }
            // 자리표시 갈래: report-only 가 아닐 때만 테스트를 만들고, 기록은 항상 남긴다.
            for (BranchCase ph : comb.placeholders()) {
                // Prefers the why-diagnostic from an unresolved or unsupported entry outcome over
                // a generic reason.
                Diagnostic reason = reachReason(ph);
                Optional<String> tm = Optional.empty();
                if (!reportOnly) {
                    String name = caseNamer.placeholderName(baseName, ph, usedNames);
                    // The placeholder's branch case is passed as the draft's representative so the
                    // argument builder can target it.
                    List<ArgumentSpec> args = argBuilder
                            .build(mm, new CasePlanDraft(CaseKind.DEFAULT, new LinkedHashMap<>(), Optional.of(ph)), rootCtx)
                            .arguments();
                    plan.addCase(placeholderCase(name, mm, List.of(ph.id()),
                            "자리표시(진입 값 미정): " + ph.label(), args, isStatic, note,
                            reason, junit, List.of(ph.id())));
                    placeholderTestCount++;
                    tm = Optional.of(testClassSimple + "#" + name);
                }
                // The verdict is recorded in both modes; in report-only mode the test reference
                // stays empty.
                verdicts.put(ph.id(), new LedgerRecorder.CaseVerdict(CaseDisposition.PLACEHOLDER,
                        tm, Optional.of(reason), false));
            }
            // 도달 불가(모순) 갈래 — 테스트 없이 infeasible 표시로 기록만 남긴다.
            for (BranchCase inf : comb.infeasible()) {
                Diagnostic reason = diag(ReasonCodes.SYN_CASE_CONTRADICTION,
                        "도달 불가(모순·infeasible): " + inf.label());
                // The final `true` flags the verdict as infeasible; no test or test reference is
                // produced.
                verdicts.put(inf.id(), new LedgerRecorder.CaseVerdict(CaseDisposition.PLACEHOLDER,
                        Optional.empty(), Optional.of(reason), true));
            }
            diagnostics.addAll(comb.diagnostics());

            // Entries are produced from the analysis actually used, which is the merged one when
            // SQL branches were combined.
            allEntries.addAll(ledgerRecorder.entriesFor(ba, verdicts));

            // SQL 분기를 병합했으면 추가 항목과 열거 수를 더한다.
            if (merged != null) {
                // Merged SQL branches bring their own ledger entries and enumerated counts beyond
                // what `verdicts` covers.
                allEntries.addAll(merged.extraEntries());
                enumeratedIndependent += merged.extraEnumerated();
            }
        }

        // 처분별 항목 수를 세어 LedgerSummary 를 만든다.
        int generatedCases = 0;
        int placeholderCases = 0;
        int notAnalyzedCases = 0;
        // Only generated, placeholder and not-analyzed dispositions are counted, so the summary
        // total `generatedCases + placeholderCases + notAnalyzedCases` can be smaller than
        // `allEntries.size()`.
        for (BranchCaseEntry e : allEntries) {
            switch (e.disposition()) {
                case GENERATED -> generatedCases++;
                case PLACEHOLDER -> placeholderCases++;
                case NOT_ANALYZED -> notAnalyzedCases++;
                default -> { /* 그 밖의 처분은 집계하지 않는다 */ }
            }
        }
        LedgerSummary summary = new LedgerSummary(runnableCount, placeholderTestCount,
                generatedCases + placeholderCases + notAnalyzedCases,
                generatedCases, placeholderCases, notAnalyzedCases);
        plan.ledgerSummary(summary);

        TestClassPlan built = plan.build();
        // The conservation ledger is assembled from all entries plus the enumerated and covered
        // counts gathered above.
        BranchLedger conservation = ledgerRecorder.assemble(allEntries, enumeratedIndependent, generatedWithTest);
        return new SynthesisResult(new Outcome.Ok<>(built), allEntries, exclusions, diagnostics, conservation);
    }

    // -- 케이스 빌더 --

    private TestCase runnableCase(String name, MethodModel mm, CaseKind kind,
                                  List<BranchCaseId> covers, String desc, List<ArgumentSpec> args,
                                  boolean isStatic, tgen.domain.plan.BranchAnalysisNote note) {
        return new TestCase(name, mm.ref(), kind, covers, desc, Optional.empty(), args,
                expectation(mm), note, List.of(), new LinkedHashMap<>(), Confidence.HIGH, Optional.empty());
    }

    private TestCase placeholderCase(String name, MethodModel mm, List<BranchCaseId> covers, String desc,
                                     List<ArgumentSpec> args, boolean isStatic,
                                     tgen.domain.plan.BranchAnalysisNote note, Diagnostic reason,
                                     JUnitVersion junit, List<BranchCaseId> pending) {
        // The placeholder info pairs the reason with the JUnit-specific disabled marker and the
        // still-pending case ids.
        PlaceholderInfo info = new PlaceholderInfo(reason, marker(junit), pending);
        List<tgen.domain.plan.TodoNote> todos = List.of(new tgen.domain.plan.TodoNote(
                "이 분기로 들어가는 값을 채우고 비활성 표식을 지울 것 — " + reason.message(), reason.reason()));
        // Placeholder cases always use `CaseKind.PLACEHOLDER` and `LOW` confidence, whatever the
        // draft kind was.
        return new TestCase(name, mm.ref(), CaseKind.PLACEHOLDER, covers, desc, Optional.empty(), args,
                expectation(mm), note, todos, new LinkedHashMap<>(), Confidence.LOW, Optional.of(info));
    }

    /**
     * Only a primitive `void` return gets no assertion; every other return type, including
     * primitives like `int`, asks for a not-null check, and any thrown exception fails the test.
     */
    private static ExpectationSpec expectation(MethodModel mm) {
        boolean isVoid = mm.returnType() instanceof PrimitiveTypeRef pr && pr.kind() == PrimitiveKind.VOID;
        return new ExpectationSpec(isVoid ? tgen.domain.plan.AssertLevel.NONE : tgen.domain.plan.AssertLevel.NOT_NULL,
                ExceptionPolicy.FAIL, Optional.empty());
    }

    /**
     * Flattens every branch point's cases into one list in branch-point order.
     */
    private static java.util.List<tgen.domain.branch.BranchCase> collectCases(BranchAnalysis ba) {
        java.util.List<tgen.domain.branch.BranchCase> out = new ArrayList<>();
        for (tgen.domain.branch.BranchPoint bp : ba.branches().value()) {
            out.addAll(bp.cases());
        }
        return out;
    }

    /**
     * The checks run in order: `NOT_ANALYZED` wins first, then an empty branch list gives
     * `NO_BRANCH` even when completeness is `PARTIAL`, then `PARTIAL`, otherwise
     * `BRANCH_EXTRACTED`.
     */
    private static tgen.domain.plan.BranchAnalysisNote noteFor(BranchAnalysis ba) {
        BranchAnalysisState state;
        if (ba.branches().completeness() == Analyzed.Completeness.NOT_ANALYZED) {
            state = BranchAnalysisState.BRANCH_NOT_ANALYZED;
        } else if (ba.branches().value().isEmpty()) {
            state = BranchAnalysisState.NO_BRANCH;
        } else if (ba.branches().completeness() == Analyzed.Completeness.PARTIAL) {
            state = BranchAnalysisState.BRANCH_PARTIAL;
        } else {
            state = BranchAnalysisState.BRANCH_EXTRACTED;
        }
        java.util.List<String> reasons = new ArrayList<>();
        // Each analysis gap becomes a "code: message" string on the note.
        for (Diagnostic d : ba.branches().gaps()) {
            reasons.add(d.reason().code() + ": " + d.message());
        }
        return new tgen.domain.plan.BranchAnalysisNote(state, reasons);
    }

    private static Diagnostic reachReason(BranchCase ph) {
        if (ph.entry() instanceof Outcome.Unresolved<?> u) return u.why();
        if (ph.entry() instanceof Outcome.Unsupported<?> u2) return u2.why();
        return diag(ReasonCodes.SYN_REACH_UNDETERMINED, "진입 값을 정하지 못함: " + ph.label());
    }

    /**
     * JUnit 4 gets the ignore marker; every other version gets the Jupiter disabled marker.
     */
    private static tgen.domain.plan.DisabledMarker marker(JUnitVersion junit) {
        return junit == JUnitVersion.JUNIT4
                ? tgen.domain.plan.DisabledMarker.JUNIT4_IGNORE
                : tgen.domain.plan.DisabledMarker.JUPITER_DISABLED;
    }

    /**
     * Non-default drafts are described by their representative case label, falling back to a
     * generic text when there is none.
     */
    private static String descOf(CasePlanDraft draft) {
        if (draft.kind() == CaseKind.DEFAULT) {
            return "기본값 케이스(전 파라미터 타입 기본값, V6)";
        }
        return draft.representative().map(tgen.domain.branch.BranchCase::label).orElse("분기 케이스");
    }

    /**
     * The constructor name `<init>` becomes "testConstructor"; a method `size` becomes "testSize".
     */
    private String baseName(MethodModel mm) {
        String n = mm.ref().name();
        String display = "<init>".equals(n) ? "Constructor" : n;
        return "test" + capitalize(sanitize(display));
    }

    private HarnessSpec minimalHarness(HarnessKind kind, HarnessStyle style) {
        // 종류와 스타일만 채우고 나머지 목록은 비워 둔 최소 하니스.
        return new HarnessSpec(kind, style, Optional.empty(), java.util.List.of(), java.util.List.of(),
                java.util.List.of(), java.util.List.of(), java.util.List.of(), java.util.List.of(),
                java.util.List.of(), "target");
    }

    // -- 유틸 --

    private static TypeRef classRef(QualifiedName name) {
        // Builds a non-generic class reference marked as coming from source.
        return new tgen.domain.code.ClassTypeRef(name, java.util.List.of(), name.sourceName(), Origin.SOURCE);
    }

    /**
     * Takes the last simple name; a nested name yields its innermost part.
     */
    private static String last(QualifiedName q) {
        return q.simpleNames().get(q.simpleNames().size() - 1);
    }

    /**
     * Synthesizer diagnostics are always `INFO` severity, tagged "(synth)", with no location and
     * no related items.
     */
    private static Diagnostic diag(ReasonCode code, String msg) {
        return new Diagnostic(Severity.INFO, code, msg, null, "(synth)", java.util.List.of());
    }

    /**
     * Replaces each non-identifier character with '_' and prefixes "m_" when the result is empty
     * or cannot start an identifier; "a-b" gives "a_b", "1x" gives "m_1x", and "" gives "m_".
     */
    private static String sanitize(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }
        String s = sb.toString();
        if (s.isEmpty() || !Character.isJavaIdentifierStart(s.charAt(0))) {
            s = "m_" + s;
        }
        return s;
    }

    /**
     * Upper-cases only the first character and leaves an empty string unchanged.
     */
    private static String capitalize(String s) {
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Throws on the first null found; the message does not say which argument was null.
     */
    private static void requireNonNulls(Object... xs) {
        for (Object x : xs) {
            if (x == null) {
                throw new IllegalArgumentException("synthesize 의 인자는 null 일 수 없다");
            }
        }
    }
}
