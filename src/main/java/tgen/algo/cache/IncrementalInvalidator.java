/*
 * Decides, for each current analysis unit, whether its cached result can be reused. decide first
 * lists deleted units. It then settles units that are new, untracked, self-changed or previously
 * incomplete. Only the remaining candidates have their recorded dependency hashes and name lookups
 * compared with current ones. Units whose dependencies changed then go to a propagation pass,
 * which counts how many rounds it takes to explain those changes through other re-analysed units
 * without altering any decision. All iteration goes through sorted copies of the keys, so results
 * do not depend on map order.
 */
package tgen.algo.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import tgen.spi.AnalysisUnitKey;
import tgen.spi.CacheUnitState;
import tgen.spi.DependencyEdge;
import tgen.spi.InvalidationInputs;
import tgen.spi.InvalidationResult;
import tgen.spi.NameLookupRecord;
import tgen.spi.ReuseDecision;
import tgen.spi.UnitFingerprint;

/**
 * 캐시 재사용 판정. 기록된 의존 대상의 {@code (key, hash)} 가 현재와 다르거나, 기록된
 * 이름 조회 결과가 현재 결과와 다르면 REANALYZE.
 *
 * <p>판정 입력은 {@link InvalidationInputs} 로 모두 주입되고, 단위 순회는 키 사전순으로
 * 고정되어 호출자 Map 순서와 무관하게 같은 결과를 낸다. 전파 라운드 수는 새로 설명되는
 * 단위가 없을 때까지 센다.
 */
public final class IncrementalInvalidator {

    public InvalidationResult decide(InvalidationInputs in) {
        if (in == null) {
            throw new IllegalArgumentException("in 은 null 일 수 없다");
        }

        // Insertion order is first-phase decisions in key order, then hit candidates in key order,
        // so the map as a whole is not sorted.
        Map<AnalysisUnitKey, ReuseDecision> decisions = new LinkedHashMap<>();
        List<AnalysisUnitKey> deleted = new ArrayList<>();

        Set<AnalysisUnitKey> current = in.currentUnits();
        // 삭제된 단위(prior 에는 있던 것).
        // deleted 목록 순서는 결과 재현성을 위해 키 사전순 고정 — in.prior() 가 어떤
        // Map 이든(LinkedHashMap 등) 호출자 순서와 무관하게 같은 결과가 나오게 한다.
        List<AnalysisUnitKey> priorKeys = sorted(in.prior().keySet());
        for (AnalysisUnitKey k : priorKeys) {
            if (!current.contains(k)) {
                deleted.add(k);
            }
        }

        // 신규 / 미추적 / 자기 변경 / 미완결 판정 — 의존성 비교 이전에 전부 끝낸다.
        Set<AnalysisUnitKey> hitCandidates = new HashSet<>();
        // Checks run in fixed precedence and the first match wins. No prior state gives NEW even
        // if the unit is also untracked. After that come untracked, a missing or changed
        // fingerprint, and finally an incomplete prior run.
        for (AnalysisUnitKey unit : sorted(current)) {
            CacheUnitState prior = in.prior().get(unit);
            if (prior == null) {
                decisions.put(unit, ReuseDecision.reanalyze(unit,
                        ReuseDecision.ReanalyzeReason.NEW,
                        "이번 실행에서 처음 본 단위"));
                continue;
            }
            if (in.untracked().contains(unit)) {
                decisions.put(unit, ReuseDecision.reanalyze(unit,
                        ReuseDecision.ReanalyzeReason.DEPENDENCY_UNTRACKED,
                        "의존을 추적하지 못해 항상 재분석"));
                continue;
            }
            // A unit missing from the current fingerprints is counted as SELF_CHANGED rather than
            // reused.
            UnitFingerprint curFp = in.currentFingerprints().get(unit);
            if (curFp == null) {
                decisions.put(unit, ReuseDecision.reanalyze(unit,
                        ReuseDecision.ReanalyzeReason.SELF_CHANGED,
                        "현재 지문을 알 수 없어 재분석(안전쪽)"));
                continue;
            }
            if (!curFp.equals(prior.fingerprint())) {
                decisions.put(unit, ReuseDecision.reanalyze(unit,
                        ReuseDecision.ReanalyzeReason.SELF_CHANGED,
                        "내용 지문이 바뀌었다"));
                continue;
            }
            if (!prior.wasComplete()) {
                // 완결(COMPLETE) 으로 확정된 결론만 재사용한다.
                decisions.put(unit, ReuseDecision.reanalyze(unit,
                        ReuseDecision.ReanalyzeReason.PREVIOUSLY_INCOMPLETE,
                        "지난 실행에서 완결(COMPLETE)이 아니었다"));
                continue;
            }
            hitCandidates.add(unit);
        }

        // HIT 후보에 대해 의존성 비교 → 변경된 것은 DEPENDENCY_CHANGED, 안 된 것만 HIT.
        Map<AnalysisUnitKey, String> dependencyChangeDetail = new HashMap<>();
        // The first pass only collects change details. This means the full set of changed keys
        // exists before decisions are written and before propagation reads it.
        for (AnalysisUnitKey unit : sorted(hitCandidates)) {
            String detail = dependencyChange(unit, in);
            if (detail != null) {
                dependencyChangeDetail.put(unit, detail);
            }
        }
        for (AnalysisUnitKey unit : sorted(hitCandidates)) {
            String detail = dependencyChangeDetail.get(unit);
            if (detail != null) {
                decisions.put(unit, ReuseDecision.reanalyze(unit,
                        ReuseDecision.ReanalyzeReason.DEPENDENCY_CHANGED, detail));
            } else {
                decisions.put(unit, ReuseDecision.hit(unit));
            }
        }

        // Propagation reads the decisions map but does not modify it; the round count is all it
        // adds to the result.
        int iterations = propagationIterations(in, decisions, dependencyChangeDetail.keySet());
        return new InvalidationResult(decisions, deleted, iterations);
    }

    /** {@code unit} 의 기록된 의존 증거가 현재 관측과 다르면 그 이유(detail), 같으면 {@code null}. */
    private String dependencyChange(AnalysisUnitKey unit, InvalidationInputs in) {
        // Dependency edges are checked before name lookups, and the first mismatch is returned.
        // The detail therefore names one cause even when several changed.
        List<DependencyEdge> edges = in.dependencies().getOrDefault(unit, List.of());
        for (DependencyEdge e : edges) {
            String currentHash = in.currentTargetHashes().get(e.targetKey());
            // A target absent from the current hashes counts as removed.
            if (currentHash == null) {
                return "의존 대상이 사라짐: " + e.kind() + " " + e.targetKey();
            }
            if (!currentHash.equals(e.targetHash())) {
                return "의존 대상 지문 변경: " + e.kind() + " " + e.targetKey();
            }
        }
        List<NameLookupRecord> lookups = in.lookups().getOrDefault(unit, List.of());
        for (NameLookupRecord r : lookups) {
            String currentResult = in.currentLookupResults().get(r.currentResultKey());
            if (currentResult == null) {
                // 현재 상태에서 같은 조회를 다시 수행한 결과가 없으면 변화 없음을 증명할
                // 수 없다 — 안전쪽(재분석).
                return "이름 조회 재실행 결과 없음(안전쪽 재분석): " + r.kind() + " " + r.queryKey();
            }
            if (!currentResult.equals(r.recordedResult())) {
                return "이름 조회 결과 변경: " + r.kind() + " " + r.queryKey();
            }
        }
        return null;
    }

    /**
     * 의존성이 변경된 단위들을 pending 으로 두고, 이미 재분석이 정해진 단위들의 산출물로
     * 변경이 설명되는 단위를 라운드마다 옮긴다. 새로 설명되는 단위가 없거나 pending 이
     * 비면 멈추고 라운드 수를 돌려준다.
     */
    private int propagationIterations(InvalidationInputs in,
                                      Map<AnalysisUnitKey, ReuseDecision> decisions,
                                      Set<AnalysisUnitKey> dependencyChanged) {
        // No dependency changes means no propagation and zero rounds.
        if (dependencyChanged.isEmpty()) {
            return 0;
        }
        // The seeds are units re-analysed for their own reasons, such as new, untracked,
        // self-changed or incomplete. Hits and decisions without a reason are excluded.
        Set<AnalysisUnitKey> assigned = new HashSet<>();
        // 시드: DEPENDENCY_CHANGED 가 아닌 이유로 재분석이 정해진 단위.
        for (Map.Entry<AnalysisUnitKey, ReuseDecision> entry : decisions.entrySet()) {
            ReuseDecision d = entry.getValue();
            if (!d.isHit() && d.reason().map(r -> r != ReuseDecision.ReanalyzeReason.DEPENDENCY_CHANGED).orElse(false)) {
                assigned.add(entry.getKey());
            }
        }

        // 어떤 단위든 산출하는 대상 식별자 전체(외부 대상 판별용).
        Set<String> allProducts = new HashSet<>();
        for (Set<String> products : in.produces().values()) {
            allProducts.addAll(products);
        }

        Set<AnalysisUnitKey> pending = new HashSet<>(dependencyChanged);
        int round = 0;
        // Suppose A is SELF_CHANGED and produces t, B depends on t, and C depends on u produced by
        // B, with both recorded hashes changed. Round 1 explains B via t. Round 2 explains C via
        // u, pending empties, and 2 is returned.
        while (!pending.isEmpty()) {
            round++;
            // assigned 단위들이 산출하는 대상 식별자.
            Set<String> changedProducts = new HashSet<>();
            for (AnalysisUnitKey u : assigned) {
                changedProducts.addAll(in.produces().getOrDefault(u, Set.of()));
            }
            Set<AnalysisUnitKey> newly = new HashSet<>();
            for (AnalysisUnitKey u : pending) {
                if (explainedThisRound(u, in, changedProducts, allProducts, round)) {
                    newly.add(u);
                }
            }
            // Units still pending keep their DEPENDENCY_CHANGED decision. The round that found
            // nothing new is still counted.
            if (newly.isEmpty()) {
                round = Math.max(round, 1);
                break; // 새 변화 없음 → 고정점
            }
            assigned.addAll(newly);
            pending.removeAll(newly);
        }
        return round;
    }

    /**
     * 단위 {@code u} 의 변경이 이번 라운드에 설명되는지 판정한다: 바뀐 의존 대상이
     * {@code changedProducts} 에 있으면 참. 라운드 1 에서는 어떤 단위도 산출하지 않는
     * 대상이 바뀌었거나, 기록된 이름 조회 결과가 없거나 달라져도 참.
     */
    private boolean explainedThisRound(AnalysisUnitKey u, InvalidationInputs in,
                                       Set<String> changedProducts, Set<String> allProducts,
                                       int round) {
        // Only edges whose current hash is missing or differs are considered, the same test
        // dependencyChange uses.
        List<DependencyEdge> edges = in.dependencies().getOrDefault(u, List.of());
        for (DependencyEdge e : edges) {
            String currentHash = in.currentTargetHashes().get(e.targetKey());
            boolean edgeChanged = currentHash == null || !currentHash.equals(e.targetHash());
            if (!edgeChanged) {
                continue;
            }
            if (changedProducts.contains(e.targetKey())) {
                return true; // 재분석이 정해진 단위의 산출물이 이 단위에 도달
            }
            // External-target and lookup causes are accepted only in round 1. They do not depend
            // on other units, so they would already be found then.
            if (round == 1 && !allProducts.contains(e.targetKey())) {
                // 어떤 분석 단위도 산출하지 않는 대상의 변화는 다른 단위로 설명되지 않는다.
                return true;
            }
        }
        if (round == 1) {
            List<NameLookupRecord> lookups = in.lookups().getOrDefault(u, List.of());
            for (NameLookupRecord r : lookups) {
                String currentResult = in.currentLookupResults().get(r.currentResultKey());
                if (currentResult == null || !currentResult.equals(r.recordedResult())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** kind 이름, 다음 key 사전순으로 정렬한 복사본. */
    private static List<AnalysisUnitKey> sorted(Set<AnalysisUnitKey> keys) {
        // Orders by kind name, then by key. Keys equal on both collapse into one entry in the
        // copy.
        TreeSet<AnalysisUnitKey> t = new TreeSet<>((a, b) -> {
            int c = a.kind().name().compareTo(b.kind().name());
            return c != 0 ? c : a.key().compareTo(b.key());
        });
        t.addAll(keys);
        return new ArrayList<>(t);
    }
}
