/*
 * Resolves the target JDK from the config's target.jdk string and stores it as TARGET_JDK, falling
 * back to 8 for empty, "auto" or unparsable values. The project model is read only to report how
 * many source types exist. Nothing is dropped and no diagnostics are produced.
 */
package tgen.app.stage;

import java.util.List;
import java.util.Map;

import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.code.ProjectModel;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.TargetJdk;

/**
 * S5 타입 해석/매칭 단계. 현재는 대상 JDK만 결정한다: 설정의 {@code target.jdk} 문자열을
 * {@link TargetJdk#parse(String)}로 도메인 타입으로 변환해 TARGET_JDK 슬롯에 싣는다.
 * 소스 수준은 S4({@link ParseDeclarationsStage})가 따로 정한다.
 *
 * <p>고정: id {@link StageId#S5}, granularity {@code RUN}. 읽는 Slot:
 * {@code CONFIG}, {@code PROJECT}. 담는 Slot: {@code TARGET_JDK}.</p>
 */
public final class ResolveAndMatchStage implements PipelineStage {

    @Override
    public StageId id() { return StageId.S5; }

    @Override
    public Granularity granularity() { return Granularity.RUN; }

    /**
     * 대상 JDK 문자열을 도메인 타입으로 변환해 TARGET_JDK 슬롯에 싣는다.
     */
    @Override
    public StageResult execute(final RunContext ctx) {
        final GeneratorConfig config = ctx.get(Slots.CONFIG);
        // Only the count of source types is taken from the project. Its contents do not affect the
        // chosen JDK.
        final ProjectModel project = ctx.get(Slots.PROJECT);

        final TargetJdk jdk = resolveJdk(config.target().jdk());
        ctx.put(Slots.TARGET_JDK, jdk, id());

        // 모든 소스 타입을 처리한 것으로 보고하며, 드롭 집계는 없다.
        final int types = project.sourceTypes().size();
        return new StageResult(id(), types, types, Map.of(), List.of());
    }

    /**
     * {@code target.jdk} 값을 도메인 값 타입으로 변환한다. 비었거나 "auto"이거나 해석할 수 없는
     * 값이면 8로 완화한다.
     */
    private static TargetJdk resolveJdk(final String raw) {
        // Matches "auto" in any letter case, so "AUTO" also yields 8.
        if (raw == null || raw.isEmpty() || "auto".equalsIgnoreCase(raw)) {
            return TargetJdk.parse("8");
        }
        try {
            // Any RuntimeException from parse is caught, so an odd value such as "eight" yields 8
            // instead of stopping the run.
            return TargetJdk.parse(raw);
        } catch (final RuntimeException e) {
            return TargetJdk.parse("8");
        }
    }
}
