/*
 * A run-level stage under S6 that always publishes the fixed FrameworksDecision.plainFixed() to
 * the FRAMEWORKS slot, whatever the request or configuration holds, so later stages reading that
 * slot find the same value on every run.
 */
package tgen.app.stage;

import java.util.List;
import java.util.Map;

import tgen.app.FrameworksDecision;
import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;

/**
 * RUN(1): 사용 프레임워크 판별 → {@code FrameworksDecision} 을 FRAMEWORKS 슬롯에 게시한다.
 *
 * <p>현재 구현은 감지를 수행하지 않고 항상 {@code FrameworksDecision.plainFixed()} 를 쓴다.
 */
public final class DetectFrameworksStage implements PipelineStage {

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
        // 감지자 호출 없이 고정 결정을 게시한다. 감지를 생략해도 FrameworksDecision 슬롯 계약은 유지한다.
        FrameworksDecision fd = FrameworksDecision.plainFixed();
        ctx.put(Slots.FRAMEWORKS, fd, id());
        // Reports one input and one output, matching the single decision published just above.
        return new StageResult(id(), 1, 1, Map.of(), List.of());
    }

}
