/*
 * A run-level stage under S3B that ignores the context: every call publishes no slot and returns
 * zero inputs, zero outputs, an empty dropped map and no diagnostics.
 */
package tgen.app.stage;

import java.util.List;
import java.util.Map;

import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.StageId;
import tgen.app.StageResult;

/**
 * RUN(1): 증분 변경 감지.
 *
 * <p>현재 구현은 변경 분석을 수행하지 않는다 — 어느 슬롯도 게시하지 않고 처리 0건으로 보고한다.
 */
public final class DetectChangesStage implements PipelineStage {

    @Override
    public StageId id() {
        return StageId.S3B;
    }

    @Override
    public Granularity granularity() {
        return Granularity.RUN;
    }

    @Override
    public StageResult execute(final RunContext ctx) {
        return new StageResult(id(), 0, 0, Map.of(), List.of());
    }

}
