/*
 * A run-level stage under S3B: it fingerprints every discovered source file (size and SHA-256),
 * has IncrementalInvalidator decide each unit against the cache's snapshot of the last run, and
 * records the result in the cache. Units deleted since then are dropped from the store. It returns
 * one input and one output per current unit and no diagnostics.
 */
package tgen.app.stage;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tgen.algo.cache.IncrementalInvalidator;
import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.infra.store.FingerprintCalculator;
import tgen.infra.store.H2AnalysisCache;
import tgen.spi.AnalysisUnitKey;
import tgen.spi.InvalidationInputs;
import tgen.spi.InvalidationResult;
import tgen.spi.SourceFile;
import tgen.spi.UnitFingerprint;

/**
 * RUN(1): 증분 변경 감지.
 *
 * <p>읽는 Slot: {@code INPUTS}, {@code CACHE}. 담는 Slot: {@code FINGERPRINTS}. 읽을 수 없는 파일은
 * 지문 없이 두어 안전쪽(재분석)으로 판정된다. 분석은 판정과 무관하게 전부 다시 하므로 생성 결과는
 * 캐시 유무와 같다 — 판정은 캐시 통계(보고서 14절)에 쓰인다.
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
        final H2AnalysisCache cache = ctx.get(Slots.CACHE);
        final Set<AnalysisUnitKey> units = new HashSet<>();
        final Map<AnalysisUnitKey, UnitFingerprint> fingerprints = new LinkedHashMap<>();
        for (final SourceFile f : ctx.get(Slots.INPUTS).sourceFiles()) {
            final AnalysisUnitKey key = new AnalysisUnitKey(AnalysisUnitKey.UnitKind.SOURCE, f.relativePath());
            units.add(key);
            if (f.path().isEmpty()) {
                continue;
            }
            try {
                final byte[] bytes = Files.readAllBytes(f.path().get());
                fingerprints.put(key, new UnitFingerprint(bytes.length, FingerprintCalculator.sha256(bytes)));
            } catch (final IOException e) {
                // 지문 없음 → 안전쪽 재분석. 읽기 실패 자체는 S4 가 진단한다.
            }
        }
        final InvalidationInputs snapshot = cache.snapshotForInvalidation();
        final InvalidationResult result = new IncrementalInvalidator().decide(new InvalidationInputs(
                units, fingerprints, snapshot.prior(), snapshot.dependencies(),
                snapshot.currentTargetHashes(), snapshot.lookups(), snapshot.currentLookupResults(),
                snapshot.untracked(), snapshot.produces()));
        cache.recordInvalidation(result);
        for (final AnalysisUnitKey gone : result.deleted()) {
            cache.forgetUnit(gone);
        }
        ctx.put(Slots.FINGERPRINTS, fingerprints, id());
        return new StageResult(id(), units.size(), result.decisions().size(), Map.of(), List.of());
    }

}
