/*
 * A run-level stage under S1B: it opens the in-memory store and the analysis cache over it with
 * the bound cache.* settings, and publishes both. It returns zero counts, an empty dropped map and
 * the cache load's diagnostic, if any (a cache problem goes on without the cache).
 */
package tgen.app.stage;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.config.GeneratorConfig;
import tgen.infra.store.FingerprintCalculator;
import tgen.infra.store.H2AnalysisCache;
import tgen.infra.store.H2AnalysisStore;
import tgen.infra.store.StoreSchema;
import tgen.spi.CacheConfig;
import tgen.spi.CacheLoadResult;
import tgen.spi.GlobalFingerprint;

/**
 * RUN(1): 중간 산출 저장소(STORE) 열기 · 캐시 적재.
 *
 * <p>담는 Slot: {@code STORE}, {@code CACHE}. 캐시 폴더는 다른 경로처럼 base.dir 기준으로 푼다. 전역
 * 지문은 스키마 판, 도구 판(파서는 도구 jar 에 들어 있어 같은 판), 입력 설정 지문이다.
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
        final GeneratorConfig config = ctx.get(Slots.CONFIG);
        final GeneratorConfig.CacheConfig c = config.cache();
        // 설정은 소문자 문자열, spi 열거는 대문자. 저장소는 늘 메모리(openInMemory)다.
        final CacheConfig cacheConfig = new CacheConfig(
                CacheConfig.CacheMode.valueOf(c.mode().toUpperCase(Locale.ROOT)),
                ctx.request().workDir().resolve(config.input().baseDir()).resolve(c.dir()).toAbsolutePath().normalize(),
                CacheConfig.FingerprintMode.valueOf(c.fingerprint().toUpperCase(Locale.ROOT)),
                c.auditPercent(), CacheConfig.StoreMode.MEMORY, null);
        final String toolVersion = Objects.toString(
                OpenStoreStage.class.getPackage().getImplementationVersion(), "dev");
        final GlobalFingerprint fingerprint = new GlobalFingerprint(StoreSchema.VERSION, toolVersion,
                toolVersion, FingerprintCalculator.sha256(
                        config.input().toString().getBytes(StandardCharsets.UTF_8)));
        final H2AnalysisStore store = H2AnalysisStore.openInMemory();
        final H2AnalysisCache cache = new H2AnalysisCache(store);
        final CacheLoadResult load = cache.open(cacheConfig, fingerprint);
        ctx.put(Slots.STORE, store, id());
        ctx.put(Slots.CACHE, cache, id());
        return new StageResult(id(), 0, 0, Map.of(), load.reason().map(List::of).orElse(List.of()));
    }

}
