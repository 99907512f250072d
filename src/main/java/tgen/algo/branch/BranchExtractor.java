/*
 * Analyzes one method body for branch points and reports how far that analysis can be trusted.
 * extract checks that the method belongs to the given owner, returns a NOT_ANALYZED result when
 * there is no body or the repository does not return Ok, and otherwise passes the body to analyze.
 * analyze builds a fresh resolution pipeline (flow table, constant resolver, path tracer,
 * normalizer) into an ExtractionContext and lets BranchWalker drive the injected extractors over
 * the body. It then checks the walk against the raw construct census. Any opaque region, opaque
 * condition leaf, census mismatch or missing census downgrades the result to partial, and
 * parameters the conditions never reached then become UNKNOWN instead of NOT_IN_CONTROL.
 */
package tgen.algo.branch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import tgen.algo.resolve.ConstantTable;
import tgen.domain.body.MethodBody;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.CensusCheck;
import tgen.domain.branch.CensusResult;
import tgen.domain.branch.Condition;
import tgen.domain.branch.OpaqueCondition;
import tgen.domain.branch.OutOfScopeRecord;
import tgen.domain.branch.ParameterUsage;
import tgen.domain.branch.ParameterUsageKind;
import tgen.domain.branch.PathRoot;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.GeneratorConfig;
import tgen.spi.MethodBodyRepository;

/**
 * 메소드 본문에서 분기점을 추출한다. <b>오케스트레이션만</b> 담당하며,
 * 조건 추출은 주입된 {@code ConditionExtractor} 들이 진다.
 *
 * <p><b>절차</b>:
 * <ol>
 *   <li>본문 없음 → BODY_UNAVAILABLE, NOT_ANALYZED.</li>
 *   <li>본문 IR 획득(얻지 못하면 분석 불가 명시).</li>
 *   <li>{@code BranchWalker} 가 본문을 순회하며 추출기에 위임.</li>
 *   <li>census 대조 → 응답(불투명 조건 수·outOfScope 태깅).</li>
 *   <li>INCOMPLETE 승격: 불투명 구간 / census MISMATCH·UNCOMPARABLE / 불투명 조건 → Analyzed.partial.</li>
 *   <li>파라미터 분류: 조건 대상 경로가 닿은 파라미터 IN_CONTROL_RESOLVED,
 *       분석 불완전이면 UNKNOWN, 나머지 NOT_IN_CONTROL — 드롭 금지.</li>
 * </ol>
 */
public final class BranchExtractor {

    private final MethodBodyRepository bodies;
    /**
     * Held as an immutable copy, so later changes to the caller's list never reach the walker; the
     * list order is the order handed to BranchWalker.
     */
    private final List<ConditionExtractor> extractors;
    /**
     * Handed to BranchWalker separately from the list; in standard() the same instance also sits
     * inside the extractors list.
     */
    private final SwitchConditionExtractor switchExtractor;
    private final CalleeInliner inliner;
    private final ControlCensusChecker census;
    private final GeneratorConfig.BranchConfig config;
    private final ConstantTable constantTable;            // 상수 해석용 표

    public BranchExtractor(MethodBodyRepository bodies,
                           List<ConditionExtractor> extractors,
                           SwitchConditionExtractor switchExtractor,
                           CalleeInliner inliner,
                           ControlCensusChecker census,
                           GeneratorConfig.BranchConfig config,
                           ConstantTable constantTable) {
        this.bodies = req(bodies, "bodies");
        // List.copyOf rejects a null list or a null element with NullPointerException, not the
        // IllegalArgumentException that req throws for the other arguments.
        this.extractors = List.copyOf(extractors);
        this.switchExtractor = req(switchExtractor, "switchExtractor");
        this.inliner = req(inliner, "inliner");
        this.census = req(census, "census");
        this.config = req(config, "config");
        // Not passed through req, so a null table is accepted here and only reaches
        // DefaultConstantResolver later.
        this.constantTable = constantTable;
    }

    /** 표준 구성. */
    public static BranchExtractor standard(MethodBodyRepository bodies, GeneratorConfig.BranchConfig config,
                                           ConstantTable constantTable) {
        SwitchConditionExtractor sw = new SwitchConditionExtractor();
        // Extractor order is if, switch, ternary, loop, short-circuit, and sw is shared with the
        // dedicated switch slot below.
        List<ConditionExtractor> ex = List.of(
                new IfConditionExtractor(), sw, new TernaryConditionExtractor(),
                new LoopConditionExtractor(), new ShortCircuitConditionExtractor());
        return new BranchExtractor(bodies, ex, sw,
                new CalleeInliner(bodies, config), new ControlCensusChecker(), config, constantTable);
    }

    /**
     * Fails fast with IllegalArgumentException naming the argument, and returns the value so a
     * field can be assigned in one step.
     */
    private static <T> T req(T v, String n) {
        if (v == null) throw new IllegalArgumentException(n + " 은 null 일 수 없다");
        return v;
    }

    /** 한 메소드를 분석한다. {@code imports} 는 owner 가 선언된 파일의 import(한정 상수의 선언 타입 판정용). */
    public BranchAnalysis extract(MethodModel method, TypeModel owner, List<ImportDecl> imports) {
        if (method == null) throw new IllegalArgumentException("method 는 null 일 수 없다");
        if (owner == null) throw new IllegalArgumentException("owner 는 null 일 수 없다");
        // The owner type supplies the resolution scope and context for analyze, so the method must
        // be declared on it; the two are matched by comparing ref().owner() with owner.name().
        if (!method.ref().owner().equals(owner.name())) {
            throw new IllegalArgumentException("사전 조건 위반: method.ref.owner != owner.name");
        }
        BranchOwner branchOwner = new BranchOwner.JavaMethodOwner(method.ref());

        // (1) 본문 없음(추상·native): 분기 유무 미상.
        if (!method.hasBody()) {
            return notAnalyzed(branchOwner, method,
                    "본문 없는 메소드(추상·native) — 분기 유무 미상", Optional.empty());
        }

        // (2) 본문 IR 획득. 얻지 못하면 그 결과 종류를 사유로 적는다.
        Outcome<MethodBody> body = bodies.bodyOf(method.ref());
        // Only Outcome.Ok goes on to analysis; any other outcome ends as not analyzed, and its
        // simple class name goes into the reason, e.g. "(Unresolved)".
        if (body instanceof Outcome.Ok<MethodBody> ok) {
            return analyze(branchOwner, method, owner, ok.value(), imports);
        }
        return notAnalyzed(branchOwner, method,
                "본문 IR 을 얻지 못함(" + body.getClass().getSimpleName() + ")", Optional.empty());
    }

    private BranchAnalysis analyze(BranchOwner branchOwner, MethodModel method,
                                   TypeModel owner, MethodBody body, List<ImportDecl> imports) {
        // 플로우·경로추적·상수판정은 결의 구현에 위임.
        LocalFlowTable flow = LocalFlowTable.of(body);
        ResolutionScope scope = new ResolutionScope(owner, imports, method.ref());
        ConstantFolder folder = new ConstantFolder();
        ConstantResolver constants = new DefaultConstantResolver(folder, constantTable);
        List<ValueTransformRule> transforms = ValueTransformRules.standard();
        // Path tracing from conditions back to inputs stops at config.pathMaxDepth().
        InputPathTracer subjects = new InputPathTracer(method.ref(), flow, config.pathMaxDepth(), transforms, constants, scope);
        List<PredicateRule> predicateRules = PredicateRules.standard(constants, scope);            // 객체 조건
        ConditionNormalizer normalizer = new ConditionNormalizer(constants, predicateRules);
        ExtractionContext ctx = new ExtractionContext(branchOwner, method, owner, normalizer, subjects, constants,
                flow, config, scope);

        // 본문 순회.
        BranchWalker walker = new BranchWalker(extractors, switchExtractor);
        BranchWalker.WalkResult walk = walker.walk(body, ctx);

        String file = body.census().map(c -> "").orElse("");
        // 원시 census 와 추출 결과를 대조한다.
        CensusCheck censusCheck = census.check(body.census(), walk,
                method.location().file());
        // Copied into a mutable list because a nested-body record may be appended below.
        List<OutOfScopeRecord> outOfScope = new ArrayList<>(ctx.outOfScopeRecords());

        // 중첩 본문의 제어문 수는 범위 밖으로 기록.
        int nested = body.census().map(c -> total(c, true)).orElse(0);
        if (nested > 0) {
            outOfScope.add(new OutOfScopeRecord(ReasonCodes.BR_OOS_NESTED_BODY, nested, method.location()));
        }

        // 불투명 조건 수 집계(응답 지표).
        int opaqueLeaves = 0;
        // Flattens each branch condition and counts opaque leaves only when one exists; for a
        // condition whose leaves are one atomic and two opaque conditions, this adds 2.
        for (BranchPoint p : walk.branches()) opaqueLeaves += BranchSupport.hasOpaqueLeaf(p.condition()) ? countOpaqueLeaves(p.condition()) : 0;

        // INCOMPLETE 승격: 아래 중 하나라도 해당하면 complete() 금지.
        List<Diagnostic> gaps = new ArrayList<>(censusCheck.discrepancies());
        boolean incomplete = false;
        if (walk.opaqueStmtCount() > 0) {
            incomplete = true;
            gaps.add(diag(Severity.WARN, ReasonCodes.BR_OPAQUE_REGION,
                    "낮추지 못한 구간 " + walk.opaqueStmtCount() + "건(안의 제어문은 census 로 규모 확인)"
                            , method.location()));
        }
        // Opaque leaves and a census mismatch mark the result incomplete without a diagnostic of
        // their own here.
        if (opaqueLeaves > 0) incomplete = true;
        if (censusCheck.result() == CensusResult.MISMATCH) incomplete = true;
        if (censusCheck.result() == CensusResult.UNCOMPARABLE) {
            // 원시 센서스 미수집 — 대조할 수 없으므로 INCOMPLETE 로 승격하고,
            // "정합이 맞다/틀렸다" 로 단정하지 않도록 정보 진단을 남긴다.
            incomplete = true;
            gaps.add(diag(Severity.INFO, ReasonCodes.BR_CENSUS_UNAVAILABLE,
                    "원시 제어문 개수 미확보 — 대조 생략(일치로 보지 않음)", method.location()));
        }
        // Both arms copy the branch list immutably; a partial result always gets at least one gap
        // through ensureNonEmpty.
        Analyzed<List<BranchPoint>> branches = incomplete
                ? Analyzed.partial(List.copyOf(walk.branches()), ensureNonEmpty(gaps, method.location()))
                : Analyzed.complete(List.copyOf(walk.branches()));

        // 파라미터 분류: 조건 대상 경로 루트가 닿은 파라미터 IN_CONTROL_RESOLVED,
        //   분석 불완전(incomplete)인데 못 도달한 파라미터는 UNKNOWN, 나머지 NOT_IN_CONTROL. 드롭 금지.
        List<ParameterUsage> usages = classifyParams(method, walk.branches(), incomplete);

        // opaqueLeaves goes into the analysis as a response metric next to the census check and
        // out-of-scope records.
        return new BranchAnalysis(branchOwner, branches, opaqueLeaves, 0, usages, censusCheck,
                outOfScope, Optional.empty());
    }

    /**
     * With no body there are no branches to inspect, so every parameter is UNKNOWN and the census
     * check is UNCOMPARABLE with no discrepancies; both callers pass Optional.empty() for the
     * census count.
     */
    private BranchAnalysis notAnalyzed(BranchOwner owner, MethodModel method, String why,
                                       Optional<Integer> censusCount) {
        SourceLocation loc = method.location();
        Diagnostic gap = diag(Severity.WARN, ReasonCodes.BR_BODY_UNAVAILABLE, why, loc);
        Analyzed<List<BranchPoint>> branches = Analyzed.notAnalyzed(List.of(), List.of(gap));
        List<ParameterUsage> usages = new ArrayList<>();
        for (ParameterModel p : method.parameters()) {
            usages.add(new ParameterUsage(p.index(), ParameterUsageKind.UNKNOWN));
        }
        return new BranchAnalysis(owner, branches, 0, 0, usages,
                new CensusCheck(CensusResult.UNCOMPARABLE, List.of()), List.of(), censusCount);
    }

    /**
     * Sums the nested map when nestedOnly is true and the direct map otherwise.
     */
    private static int total(RawConstructCount c, boolean nestedOnly) {
        int n = 0;
        for (int v : (nestedOnly ? c.nested() : c.direct()).values()) n += v;
        return n;
    }

    private static int countOpaqueLeaves(Condition c) {
        List<Condition> leaves = new ArrayList<>();
        BranchSupport.collectLeaves(c, leaves);
        // Counts OpaqueCondition leaves after flattening composites; atomic leaves are ignored.
        return (int) leaves.stream().filter(l -> l instanceof OpaqueCondition).count();
    }

    /**
     * A parameter is resolved in control when some atomic leaf's subject path has a ParameterRoot
     * with its index; opaque leaves add nothing. With parameters 0, 1, 2 and only parameter 1
     * reached, 1 is IN_CONTROL_RESOLVED, while 0 and 2 are UNKNOWN when incomplete and
     * NOT_IN_CONTROL otherwise. One entry per parameter is returned, in declaration order.
     */
    private List<ParameterUsage> classifyParams(MethodModel method, List<BranchPoint> branches, boolean incomplete) {
        Set<Integer> resolvedInControl = new HashSet<>();
        for (BranchPoint p : branches) {
            List<Condition> leaves = new ArrayList<>();
            BranchSupport.collectLeaves(p.condition(), leaves);
            for (Condition c : leaves) {
                if (c instanceof AtomicCondition ac
                        && ac.subject().root() instanceof PathRoot.ParameterRoot pr) {
                    resolvedInControl.add(pr.index());
                }
            }
        }
        List<ParameterUsage> out = new ArrayList<>();
        for (ParameterModel p : method.parameters()) {
            ParameterUsageKind kind;
            if (resolvedInControl.contains(p.index())) {
                kind = ParameterUsageKind.IN_CONTROL_RESOLVED;
            } else if (incomplete) {
                kind = ParameterUsageKind.UNKNOWN;     // 못 닿은 게 누락 탓일 수 있음
            } else {
                kind = ParameterUsageKind.NOT_IN_CONTROL;
            }
            out.add(new ParameterUsage(p.index(), kind));
        }
        return out;
    }

    /**
     * Mutates and returns the given list; the fallback gap carries BR_OPAQUE_REGION at INFO level.
     */
    private static List<Diagnostic> ensureNonEmpty(List<Diagnostic> gaps, SourceLocation loc) {
        // partial 결과에는 gap 이 1개 이상 있어야 한다.
        if (gaps.isEmpty()) gaps.add(diag(Severity.INFO, ReasonCodes.BR_OPAQUE_REGION, "부분 분석", loc));
        return gaps;
    }

    private static Diagnostic diag(Severity s, ReasonCode code, String msg, SourceLocation loc) {
        // A null location is replaced by a placeholder SourceLocation with zero positions, so each
        // Diagnostic gets a location and a file value.
        SourceLocation l = loc != null ? loc : new SourceLocation("", 0, 0, Origin.SOURCE);
        return new Diagnostic(s, code, msg, l, l.file(), List.of("R4-1"));
    }
}
