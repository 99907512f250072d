/*
 * A run-level stage under S6 that detects the project's frameworks and publishes the decision to
 * the FRAMEWORKS slot. It resolves the DB type from db.*, assembles the FrameworkProfile from the
 * classpath index, the config, the target JDK and the source level, chooses the harness, checks the
 * combination against the compatibility rules, and resolves the databaseId and the test DataSource
 * plan. The components' diagnostics go into the stage result; a blocking combination is raised to
 * FATAL there, so the run stops before anything is rendered.
 */
package tgen.app.stage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tgen.algo.framework.CompatibilityReport;
import tgen.algo.framework.CompatibilityValidator;
import tgen.algo.framework.DatabaseIdResolver;
import tgen.algo.framework.DbProfile;
import tgen.algo.framework.DbProfileRegistry;
import tgen.algo.framework.DbTypeResolver;
import tgen.algo.framework.FrameworkProfiler;
import tgen.algo.framework.HarnessDecision;
import tgen.algo.framework.HarnessSelector;
import tgen.algo.framework.RuleOutcome;
import tgen.algo.framework.RuleResult;
import tgen.algo.framework.TestDataSourcePlan;
import tgen.algo.framework.TestDataSourcePlanner;
import tgen.app.FrameworksDecision;
import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.Severity;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.DbType;
import tgen.domain.framework.FrameworkProfile;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.framework.SourceLevel;
import tgen.domain.framework.TargetJdk;
import tgen.domain.framework.Versioned;

/**
 * RUN(1): 사용 프레임워크 판별 → {@code FrameworksDecision} 을 FRAMEWORKS 슬롯에 게시한다.
 *
 * <p>DB 종류 해석 → 프로파일 조립 → 하네스 선택 → 호환성 검증 → databaseId·테스트 DataSource 계획.
 * 차단 충돌(호환성 ERROR)이나 명시 하네스의 요구 미충족이면 그 진단을 FATAL 로 올려 실행을 멈춘다.
 */
public final class DetectFrameworksStage implements PipelineStage {

    private final DbTypeResolver dbTypes;
    private final DbProfileRegistry dbProfiles;
    private final FrameworkProfiler profiler;
    private final HarnessSelector harnesses;
    private final CompatibilityValidator compatibility;
    private final DatabaseIdResolver databaseIds;
    private final TestDataSourcePlanner dataSources;

    public DetectFrameworksStage(final DbTypeResolver dbTypes, final DbProfileRegistry dbProfiles,
            final FrameworkProfiler profiler, final HarnessSelector harnesses,
            final CompatibilityValidator compatibility, final DatabaseIdResolver databaseIds,
            final TestDataSourcePlanner dataSources) {
        if (dbTypes == null || dbProfiles == null || profiler == null || harnesses == null
                || compatibility == null || databaseIds == null || dataSources == null) {
            throw new IllegalArgumentException("감지 구성요소는 null 일 수 없다");
        }
        this.dbTypes = dbTypes;
        this.dbProfiles = dbProfiles;
        this.profiler = profiler;
        this.harnesses = harnesses;
        this.compatibility = compatibility;
        this.databaseIds = databaseIds;
        this.dataSources = dataSources;
    }

    @Override
    public StageId id() {
        return StageId.S6;
    }

    @Override
    public Granularity granularity() {
        return Granularity.RUN;
    }

    @Override
    public StageResult execute(final RunContext ctx) {
        final GeneratorConfig config = ctx.get(Slots.CONFIG);
        final TargetJdk jdk = ctx.get(Slots.TARGET_JDK);
        // source.level 이 비었거나 auto 면 target.jdk 와 같다(설정 키 설명).
        final String level = config.input().level();
        final Versioned<SourceLevel> source = level.isEmpty() || "auto".equalsIgnoreCase(level)
                ? Versioned.defaulted(new SourceLevel(jdk.level()))
                : Versioned.configured(SourceLevel.parse(level));

        final Outcome<Versioned<DbType>> db = dbTypes.resolve(config.db());
        final FrameworkProfile profile = profiler.assemble(ctx.get(Slots.CLASSPATH), config,
                Versioned.configured(jdk), source, db);
        final HarnessDecision harness = harnesses.selectRun(profile, config);
        final CompatibilityReport compat = compatibility.validate(profile, config);

        final List<Diagnostic> diags = new ArrayList<>();
        addWhy(db, diags);
        addWhy(profile.spring(), diags);
        addWhy(profile.boot(), diags);
        diags.addAll(harness.diagnostics());
        for (final RuleResult r : compat.results()) {
            if (r.outcome() instanceof RuleOutcome.Violated v) {
                diags.add(v.diagnostic());
            } else if (r.outcome() instanceof RuleOutcome.NotEvaluated n) {
                diags.add(n.why());
            }
        }
        // 차단 충돌과 명시 하네스의 하드 실패는 렌더까지 가지 않고 여기서 실행을 멈춘다.
        if (compat.hasErrors() || harness.configError()) {
            diags.replaceAll(d -> d.severity() != Severity.ERROR ? d : new Diagnostic(Severity.FATAL,
                    d.reason(), d.message(), d.location(), d.subject(), d.requirementIds()));
        }

        // databaseId 는 확정된 DB 종류의 프로파일로, 미확정이면 OTHER(전 변형)로 정한다.
        final DbProfile dbProfile = db instanceof Outcome.Ok<Versioned<DbType>> ok
                ? dbProfiles.profileFor(ok.value().value()).orElse(dbProfiles.other())
                : dbProfiles.other();
        final Outcome<String> databaseId = databaseIds.resolve(config.db(), dbProfile, Map.of());
        final Outcome<TestDataSourcePlan> plan = dataSources.plan(config.db(), harness.style(),
                dbProfile.defaultDriverClass(), null);
        addWhy(databaseId, diags);
        addWhy(plan, diags);

        final int junitMajor = profile.junit().value() == JUnitVersion.JUNIT5 ? 5 : 4;
        @SuppressWarnings("unchecked") // Ok 가 아닌 Outcome 은 값이 없어 타입 인자와 무관하다
        final Outcome<String> dataSource = plan instanceof Outcome.Ok<TestDataSourcePlan> p
                ? new Outcome.Ok<>(describe(p.value())) : (Outcome<String>) (Outcome<?>) plan;
        ctx.put(Slots.FRAMEWORKS, new FrameworksDecision(harness.kind(), harness.style(), junitMajor,
                false, databaseId, dataSource), id());
        // Reports one input and one output, matching the single decision published just above.
        return new StageResult(id(), 1, 1, Map.of(), diags);
    }

    /** Ok·NotFound 가 아닌 결과의 진단(이유)을 모은다. */
    private static void addWhy(final Outcome<?> o, final List<Diagnostic> out) {
        if (o instanceof Outcome.Unresolved<?> u) {
            out.add(u.why());
        } else if (o instanceof Outcome.Unsupported<?> u) {
            out.add(u.why());
        } else if (o instanceof Outcome.Failed<?> f) {
            out.add(f.why());
        }
    }

    /** 보고서에 싣는 DataSource 계획 요약(비밀번호는 싣지 않는다). */
    private static String describe(final TestDataSourcePlan p) {
        return p.resourceRelativePath() + " (" + p.style()
                + (p.beanId().isEmpty() ? "" : ", 빈 " + p.beanId())
                + ", " + p.driverClass() + ", " + p.url() + ", " + p.username() + ")";
    }
}
