/*
 * Splits the project's declared types into targets and exclusions with the injected selector, then
 * stores the selection as SELECTION. Diagnostics start as a copy of the selector's own
 * diagnostics. A zero-target warning is added when types exist but none are selected. Only
 * type-level exclusions are counted by reason, and declared and target type counts become the
 * stage's candidates and accepted.
 */
package tgen.app.stage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.algo.resolve.BodyShapeProbe;
import tgen.algo.resolve.ParsedBodyShapeProbe;
import tgen.algo.resolve.Selection;
import tgen.algo.resolve.SelectionOptions;
import tgen.algo.resolve.TargetSelector;
import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.code.ProjectModel;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.report.ExclusionLevel;
import tgen.domain.report.ExclusionRecord;

/**
 * S8 대상 선택/제외 단계. {@link TargetSelector}로 후보를 대상/제외로 나눈 {@link Selection}을
 * Slot:SELECTION에 싣는다. 선언 타입이 있는데 대상이 0이면 0건 경보 {@code IN_ZERO_TARGETS}(WARN)를
 * 띄운다 — 하드스톱은 아니다. 타입 단위 제외는 사유별로 집계한다.
 *
 * <p>고정: id {@link StageId#S8}, granularity {@code RUN}. 읽는 Slot: {@code CONFIG}, {@code PROJECT}, {@code BODIES}.
 * 담는 Slot: {@code SELECTION}.</p>
 */
public final class SelectTargetsStage implements PipelineStage {

    private final TargetSelector selector;

    public SelectTargetsStage(final TargetSelector selector) {
        if (selector == null) throw new IllegalArgumentException("selector 는 null 일 수 없다");
        this.selector = selector;
    }

    @Override
    public StageId id() { return StageId.S8; }

    @Override
    public Granularity granularity() { return Granularity.RUN; }

    @Override
    public StageResult execute(final RunContext ctx) {
        final ProjectModel project = ctx.get(Slots.PROJECT);

        // The switches come from the config's scope.* keys; the probe answers from the bodies S4 parsed.
        final GeneratorConfig.ScopeConfig scope = ctx.get(Slots.CONFIG).scope();
        final SelectionOptions options = new SelectionOptions("reflection".equals(scope.privateMethods()),
                scope.constructors(), !scope.accessors(), !scope.main(), true, List.of());
        final BodyShapeProbe probe = new ParsedBodyShapeProbe(project, ctx.find(Slots.BODIES).orElse(Map.of()));
        final Selection selection = selector.select(project, options, probe);
        ctx.put(Slots.SELECTION, selection, id());

        // Copied into a new list, so the added warning does not touch the selection's own
        // diagnostics.
        final List<Diagnostic> diags = new ArrayList<>(selection.diagnostics());

        final int declaredTypes = project.sourceTypes().size();
        final int targetTypes = selection.targetTypes().size();

        // 0건 경보 ⑥ — 선언 타입이 있으나 대상 0이면 warn. 하드스톱 아님.
        if (declaredTypes > 0 && targetTypes == 0) {
            diags.add(new Diagnostic(
                    Severity.WARN,
                    ReasonCodes.IN_ZERO_TARGETS,
                    "선언 타입 " + declaredTypes + "개가 있으나 대상이 0 이다"
                            + "(전부 제외됨, 0건 경보 ⑥) — 제외 사유를 리포트 5절에서 확인하라.",
                    null,
                    "(targets)",
                    List.of()));
        }

        // 제외 기록 중 타입 단위(ExclusionLevel.TYPE)만 사유별로 집계한다 — 메서드 단위 제외는
        // 여기서 세지 않는다.
        final Map<ReasonCode, Integer> droppedTypes = new LinkedHashMap<>();
        for (final ExclusionRecord ex : selection.exclusions()) {
            if (ex.level() == ExclusionLevel.TYPE) {
                droppedTypes.merge(ex.reason(), 1, Integer::sum);
            }
        }

        // Dropped holds type-level exclusions only, so its sum need not equal declared minus
        // targets when the selector records other exclusions.
        return new StageResult(id(), declaredTypes, targetTypes, droppedTypes, diags);
    }
}
