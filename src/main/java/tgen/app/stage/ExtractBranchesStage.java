/*
 * Extracts branches for each selected target method and records both the analyses and a per-method
 * state. execute reads SELECTION, PROJECT, CLASSPATH, CONFIG and BODIES, and wraps the bodies in a
 * repository from the injected factory. It builds a ConstantTable over a HierarchyService of the
 * project and classpath, then hands both, with the branch settings, to BranchExtractor.standard. A
 * method whose owner type or model cannot be found gets only a state and no analysis. As a result,
 * BRANCH_STATES covers every target while JAVA_BRANCHES may hold fewer entries.
 */
package tgen.app.stage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.algo.branch.BranchExtractor;
import tgen.algo.resolve.ConstantTable;
import tgen.algo.resolve.HierarchyService;
import tgen.algo.resolve.Selection;
import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.body.MethodBody;
import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchAnalysisState;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.SourceFileRecord;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Analyzed;
import tgen.domain.common.MethodRef;
import tgen.domain.common.QualifiedName;
import tgen.domain.config.GeneratorConfig;
import tgen.spi.ClasspathIndex;
import tgen.spi.MethodBodyRepository;
import tgen.spi.MethodBodyRepositoryFactory;

/**
 * PER_CLASS(9): 분기 추출. 선정 {@code selection.targetMethods} 한정 — 각 메서드에서 분기를
 * 추출해 JAVA_BRANCHES 슬롯에 적재하고 {@link BranchAnalysisState} 를 BRANCH_STATES 슬롯에 부여한다. 상수
 * 해석 테이블은 프로젝트 모델과 classpath 기반 계층 서비스로 구성한다.
 *
 * <p>상태 규칙: 소유 타입/메서드 부재 또는 분석 불가 → BRANCH_NOT_ANALYZED; 분기 0 →
 * NO_BRANCH; 부분 추출(partial) → BRANCH_PARTIAL; 정상 추출 → BRANCH_EXTRACTED.
 */
public final class ExtractBranchesStage implements PipelineStage {

    private final MethodBodyRepositoryFactory bodyRepoFactory;

    /**
     * @param bodyRepoFactory 비-null 본문 저장소 팩토리 — BODIES 슬롯의 본문으로 본문 저장소를 구성한다
     * @throws IllegalArgumentException {@code bodyRepoFactory} 가 null일 때
     */
    public ExtractBranchesStage(final MethodBodyRepositoryFactory bodyRepoFactory) {
        if (bodyRepoFactory == null) {
            throw new IllegalArgumentException("bodyRepoFactory 는 null 일 수 없다");
        }
        this.bodyRepoFactory = bodyRepoFactory;
    }

    @Override
    public StageId id() {
        return StageId.S9;
    }

    @Override
    public Granularity granularity() {
        return Granularity.PER_CLASS;
    }

    @Override
    public StageResult execute(final RunContext ctx) {
        final Selection selection = ctx.get(Slots.SELECTION);
        final ProjectModel project = ctx.get(Slots.PROJECT);
        final ClasspathIndex classpath = ctx.get(Slots.CLASSPATH);
        final GeneratorConfig config = ctx.get(Slots.CONFIG);
        Map<MethodRef, MethodBody> bodies = ctx.get(Slots.BODIES);
        // A null BODIES value is replaced by an empty map, so extraction still runs, with the
        // repository simply holding no bodies.
        if (bodies == null) {
            bodies = Map.of();
        }

        final MethodBodyRepository repo = bodyRepoFactory.fromBodies(bodies);
        final ConstantTable constantTable = new ConstantTable(new HierarchyService(project, classpath));
        final BranchExtractor extractor = BranchExtractor.standard(repo, config.branch(), constantTable);
        // 타입 → 그 타입이 선언된 파일의 import(한정 상수의 선언 타입 판정용), 파일마다 한 번.
        final Map<QualifiedName, List<ImportDecl>> importsOf = new HashMap<>();
        for (final SourceFileRecord f : project.files()) {
            for (final QualifiedName t : f.types()) importsOf.putIfAbsent(t, f.imports());
        }

        // LinkedHashMap keeps both published maps in the iteration order of
        // selection.targetMethods.
        final Map<MethodRef, BranchAnalysis> javaBranches = new LinkedHashMap<>();
        final Map<MethodRef, BranchAnalysisState> states = new LinkedHashMap<>();
        for (final MethodRef m : selection.targetMethods()) {
            final TypeModel owner = project.findType(m.owner()).orElse(null);
            final MethodModel method = owner == null ? null : findMethod(owner, m);
            // Skips extraction entirely and records BRANCH_NOT_ANALYZED, so the extractor is only
            // ever called with a resolved method and its owner.
            if (owner == null || method == null) {
                states.put(m, BranchAnalysisState.BRANCH_NOT_ANALYZED);
                continue;
            }
            final BranchAnalysis analysis = extractor.extract(method, owner, importsOf.getOrDefault(m.owner(), List.of()));
            javaBranches.put(m, analysis);
            states.put(m, stateOf(analysis));
        }

        ctx.put(Slots.JAVA_BRANCHES, javaBranches, id());
        ctx.put(Slots.BRANCH_STATES, states, id());

        final int in = selection.targetMethods().size();
        // Input counts every target method, while output counts only methods that received an
        // analysis. Targets skipped for a missing owner or method therefore add to the first count
        // only.
        return new StageResult(id(), in, javaBranches.size(), Map.of(), List.of());
    }

    // ---- helpers ----

    private static MethodModel findMethod(final TypeModel owner, final MethodRef ref) {
        // Linear scan returning the first method whose ref equals the target, or null when none
        // matches.
        for (final MethodModel m : owner.methods()) {
            if (m.ref().equals(ref)) {
                return m;
            }
        }
        return null;
    }

    /** 분기 분석 결과의 완전성과 분기 수로 {@link BranchAnalysisState} 를 고른다. */
    private static BranchAnalysisState stateOf(final BranchAnalysis ba) {
        // Order matters. NOT_ANALYZED is checked first, so an unanalysed result never reads as
        // NO_BRANCH even with an empty list. Emptiness is checked before PARTIAL, so a partial
        // result with zero branches becomes NO_BRANCH. Examples: PARTIAL with two branches gives
        // BRANCH_PARTIAL, and PARTIAL with none gives NO_BRANCH. Any other completeness with
        // branches gives BRANCH_EXTRACTED.
        final Analyzed.Completeness c = ba.branches().completeness();
        if (c == Analyzed.Completeness.NOT_ANALYZED) {
            return BranchAnalysisState.BRANCH_NOT_ANALYZED;
        }
        if (ba.branches().value().isEmpty()) {
            return BranchAnalysisState.NO_BRANCH;
        }
        if (c == Analyzed.Completeness.PARTIAL) {
            return BranchAnalysisState.BRANCH_PARTIAL;
        }
        return BranchAnalysisState.BRANCH_EXTRACTED;
    }

}
