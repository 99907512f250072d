/*
 * Stands as stage S14B at run granularity. It saves each parsed source unit to the store, records
 * it with its fingerprint in the cache, persists the cache file and closes cache and store. It
 * reports one candidate and one accepted per source file record, no drops, and the cache's WARN
 * diagnostic when the file could not be written (that does not stop the run).
 */
package tgen.app.stage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.code.ParseStatus;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.SourceFileRecord;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Outcome;
import tgen.infra.store.H2AnalysisCache;
import tgen.infra.store.H2AnalysisStore;
import tgen.spi.AnalysisUnitKey;
import tgen.spi.CachePersistResult;
import tgen.spi.UnitFingerprint;

/**
 * S14B 캐시 저장 단계. 읽는 Slot: {@code PROJECT}, {@code FINGERPRINTS}, {@code STORE}, {@code CACHE}.
 * 완전성은 파싱 상태에서 온다 — 건너뜀은 NOT_ANALYZED, 시그니처만은 PARTIAL, 그 밖은 COMPLETE.
 */
public final class PersistCacheStage implements PipelineStage {

    @Override
    public StageId id() { return StageId.S14B; }

    @Override
    public Granularity granularity() { return Granularity.RUN; }

    @Override
    public StageResult execute(final RunContext ctx) {
        final H2AnalysisStore store = ctx.get(Slots.STORE);
        final H2AnalysisCache cache = ctx.get(Slots.CACHE);
        final ProjectModel project = ctx.get(Slots.PROJECT);
        final Map<AnalysisUnitKey, UnitFingerprint> fingerprints = ctx.get(Slots.FINGERPRINTS);
        for (final SourceFileRecord rec : project.files()) {
            final List<TypeModel> types = new ArrayList<>();
            rec.types().forEach(n -> project.findType(n).ifPresent(types::add));
            store.saveSourceUnit(rec, types);
            final AnalysisUnitKey key = new AnalysisUnitKey(AnalysisUnitKey.UnitKind.SOURCE, rec.relativePath());
            // 지문이 없는(읽지 못한) 단위는 기록하지 않는다 — 다음 실행에서 신규로 판정된다.
            if (fingerprints.containsKey(key)) {
                cache.recordUnit(key, fingerprints.get(key), rec.status() == ParseStatus.SKIPPED
                        ? Analyzed.Completeness.NOT_ANALYZED : rec.status() == ParseStatus.SIGNATURE_ONLY
                        ? Analyzed.Completeness.PARTIAL : Analyzed.Completeness.COMPLETE);
            }
        }
        final Outcome<CachePersistResult> persisted = cache.persist();
        cache.close();
        store.close();
        final int n = project.files().size();
        return new StageResult(id(), n, n, Map.of(), persisted instanceof Outcome.Failed<CachePersistResult> f
                ? List.of(f.why()) : List.of());
    }
}
