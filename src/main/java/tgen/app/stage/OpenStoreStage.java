/*
 * A run-level stage under S1B that ignores the context: it opens nothing and publishes nothing.
 * Every call returns zero counts, an empty dropped map and no diagnostics.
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
 * RUN(1): 중간 산출 저장소(STORE) 열기.
 *
 * <p>현재 구현은 저장소를 열지 않는다 — 어느 슬롯도 게시하지 않고 진단 없이 처리 0건으로 보고한다.
 */
public final class OpenStoreStage implements PipelineStage {

    @Override
    public StageId id() {
        return StageId.S1B;
    }

    @Override
    public Granularity granularity() {
        return Granularity.RUN;
    }

    @Override
    public StageResult execute(final RunContext ctx) {
        // STORE를 열지 않으므로 어느 슬롯도 게시하지 않는다.
        return new StageResult(id(), 0, 0, Map.of(), List.of());
    }

}
