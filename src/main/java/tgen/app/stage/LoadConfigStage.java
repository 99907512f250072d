/*
 * Publishes the GeneratorConfig already carried by the request to the CONFIG slot, without reading
 * or checking anything, so later stages such as input discovery can read it. It always reports one
 * input and one output.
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

/**
 * RUN(1): 설정 로드.
 *
 * <p>본 단계는 설정 파일을 읽지 않고, 요청에 이미 담겨 전달된 {@code GeneratorConfig} 를
 * CONFIG 슬롯에 게시만 한다.
 */
public final class LoadConfigStage implements PipelineStage {

    @Override
    public StageId id() {
        return StageId.S1;
    }

    @Override
    public Granularity granularity() {
        return Granularity.RUN;
    }

    @Override
    public StageResult execute(final RunContext ctx) {
        ctx.put(Slots.CONFIG, ctx.request().config(), id());
        return new StageResult(id(), 1, 1, Map.of(), List.of());
    }

}
