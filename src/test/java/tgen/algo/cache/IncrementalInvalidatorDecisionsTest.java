/*
 * Every reuse decision IncrementalInvalidator makes, on one snapshot: new, untracked, self-changed
 * (content or unknown fingerprint), previously incomplete, dependency and name-lookup changes,
 * a hit, and a unit deleted since the last run.
 */
package tgen.algo.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

import tgen.domain.common.Analyzed;
import tgen.spi.AnalysisUnitKey;
import tgen.spi.CacheUnitState;
import tgen.spi.DependencyEdge;
import tgen.spi.InvalidationInputs;
import tgen.spi.InvalidationResult;
import tgen.spi.NameLookupRecord;
import tgen.spi.ReuseDecision.ReanalyzeReason;
import tgen.spi.UnitFingerprint;

class IncrementalInvalidatorDecisionsTest {

    /**
     * Every key here is of the SOURCE kind, so units differ only by name; the maps below find
     * entries by calling this with the same name.
     */
    private static AnalysisUnitKey unit(String k) {
        return new AnalysisUnitKey(AnalysisUnitKey.UnitKind.SOURCE, k);
    }

    @Test
    void decidesEachUnitAgainstTheLastRun() {
        // The fingerprint shared by every unit meant to look unchanged, in both current and
        // previous states; "self" is given (11, "h2") now instead.
        UnitFingerprint fp = new UnitFingerprint(10, "h");
        // Previous state for every unit except "partial", marking the last analysis complete.
        CacheUnitState complete = new CacheUnitState(fp, Analyzed.Completeness.COMPLETE);
        // Same lookup (kind, scope, name, imports), recorded with the result found now and with an older one.
        NameLookupRecord same = new NameLookupRecord(NameLookupRecord.LookupKind.TYPE, "demo", "List",
                "imp", "FOUND", "java.util.List");
        // Same key as "same", TYPE|demo|List|imp, but its recorded result FOUND|demo.List differs
        // from the FOUND|java.util.List that the current-results map holds for that key, so
        // "lookup" must be reanalysed.
        NameLookupRecord stale = new NameLookupRecord(NameLookupRecord.LookupKind.TYPE, "demo", "List",
                "imp", "FOUND", "demo.List");
        // Eight units exist now; "gone" is only in the previous-state map, "nofp" has a previous
        // state but no current fingerprint, and "new" has neither.
        InvalidationInputs in = new InvalidationInputs(
                Set.of(unit("new"), unit("untracked"), unit("self"), unit("nofp"), unit("partial"),
                        unit("dep"), unit("lookup"), unit("hit")),
                Map.of(unit("untracked"), fp, unit("self"), new UnitFingerprint(11, "h2"),
                        unit("partial"), fp, unit("dep"), fp, unit("lookup"), fp, unit("hit"), fp),
                Map.of(unit("untracked"), complete, unit("self"), complete, unit("nofp"), complete,
                        unit("partial"), new CacheUnitState(fp, Analyzed.Completeness.PARTIAL),
                        unit("dep"), complete, unit("lookup"), complete, unit("hit"), complete,
                        unit("gone"), complete),
                Map.of(unit("dep"), List.of(new DependencyEdge(DependencyEdge.DependencyKind.SUPERTYPE, "demo.Base", "old")),
                        unit("hit"), List.of(new DependencyEdge(DependencyEdge.DependencyKind.SUPERTYPE, "demo.Base2", "same"))),
                Map.of("demo.Base", "new", "demo.Base2", "same"),
                Map.of(unit("lookup"), List.of(stale), unit("hit"), List.of(same)),
                Map.of(same.currentResultKey(), same.recordedResult()),
                Set.of(unit("untracked")),
                Map.of(unit("self"), Set.of("demo.Base")));

        InvalidationResult r = new IncrementalInvalidator().decide(in);

        // Reasons go into a HashMap; Map equality compares entries only, so it can be checked
        // against the Map.of below.
        Map<AnalysisUnitKey, Optional<ReanalyzeReason>> reasons = new java.util.HashMap<>();
        r.decisions().forEach((k, d) -> reasons.put(k, d.reason()));
        // "partial" keeps the shared fingerprint yet is reanalysed for its PARTIAL previous state,
        // and only "hit" gets no reason.
        assertEquals(Map.of(unit("new"), Optional.of(ReanalyzeReason.NEW),
                unit("untracked"), Optional.of(ReanalyzeReason.DEPENDENCY_UNTRACKED),
                unit("self"), Optional.of(ReanalyzeReason.SELF_CHANGED),
                unit("nofp"), Optional.of(ReanalyzeReason.SELF_CHANGED),
                unit("partial"), Optional.of(ReanalyzeReason.PREVIOUSLY_INCOMPLETE),
                unit("dep"), Optional.of(ReanalyzeReason.DEPENDENCY_CHANGED),
                unit("lookup"), Optional.of(ReanalyzeReason.DEPENDENCY_CHANGED),
                unit("hit"), Optional.<ReanalyzeReason>empty()), reasons);
        // A unit known only from the last run is reported as deleted rather than given a decision.
        assertEquals(List.of(unit("gone")), r.deleted());
        // The hit count is one, matching the single empty reason above.
        assertEquals(1, r.hitCount());
        // "dep" is explained in round 1 by "self", which produces demo.Base.
        assertEquals(1, r.propagationIterations());
    }
}
