/*
 * Stands as stage S14B at run granularity. It reads and writes no slot and always reports zero
 * candidates, zero accepted, no drops and no diagnostics.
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
 * S14B 캐시 저장 단계 골격 — 아무것도 저장하지 않고 빈 결과를 돌려준다.
 */
public final class PersistCacheStage implements PipelineStage {

    @Override
    public StageId id() { return StageId.S14B; }

    @Override
    public Granularity granularity() { return Granularity.RUN; }

    @Override
    public StageResult execute(final RunContext ctx) { return new StageResult(id(), 0, 0, Map.of(), List.of()); }
}
