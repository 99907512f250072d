/*
 * Bundles everything one dimension hands back for a target: its id and status, a plan fragment, a
 * disposition per branch case, per-class statistics, report lines and diagnostics. The compact
 * constructor rejects nulls at every level, including null map keys, values and list elements, and
 * replaces each collection with an unmodifiable copy. notApplicable builds the standard empty
 * result from the empty fragment and stats helpers.
 */
package tgen.spi;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.Disposition;
import tgen.domain.common.Diagnostic;

/**
 * 차원이 내는 기여 객체.
 *
 * @param id             기여한 차원
 * @param status         기여 상태
 * @param planFragment   이 차원의 계획 조각(빈 조각 가능)
 * @param dispositions   케이스 → 방법
 * @param perClassStats  클래스별 통계
 * @param reportLines    보고 행
 * @param diagnostics    진단
 */
public record DimensionContribution(
        DimensionId id,
        ContributionStatus status,
        PlanFragment planFragment,
        Map<BranchCaseId, Disposition> dispositions,
        DimensionClassStats perClassStats,
        List<String> reportLines,
        List<Diagnostic> diagnostics) {

    public DimensionContribution {
        // Checks run in a fixed order, so with several bad arguments the error names the first:
        // id, status, planFragment, perClassStats, dispositions, reportLines, diagnostics.
        if (id == null) {
            throw new IllegalArgumentException("id 는 null 일 수 없다");
        }
        if (status == null) {
            throw new IllegalArgumentException("status 는 null 일 수 없다");
        }
        if (planFragment == null) {
            throw new IllegalArgumentException("planFragment 는 null 일 수 없다(없으면 PlanFragment.empty())");
        }
        if (perClassStats == null) {
            throw new IllegalArgumentException("perClassStats 는 null 일 수 없다(없으면 DimensionClassStats.empty())");
        }
        if (dispositions == null) {
            throw new IllegalArgumentException("dispositions 는 null 일 수 없다(없으면 빈 맵)");
        }
        // The LinkedHashMap copy keeps the caller's key order for dispositions, which Map.copyOf
        // does not, and validates each entry on the way.
        Map<BranchCaseId, Disposition> dcopy = new LinkedHashMap<>();
        for (Map.Entry<BranchCaseId, Disposition> e : dispositions.entrySet()) {
            if (e.getKey() == null) {
                throw new IllegalArgumentException("dispositions 에 null 키가 있다");
            }
            if (e.getValue() == null) {
                throw new IllegalArgumentException("dispositions[" + e.getKey() + "] 가 null 이다");
            }
            dcopy.put(e.getKey(), e.getValue());
        }
        dispositions = Collections.unmodifiableMap(dcopy);
        if (reportLines == null) {
            throw new IllegalArgumentException("reportLines 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (String line : reportLines) {
            if (line == null) {
                throw new IllegalArgumentException("reportLines 에 null 원소가 있다");
            }
        }
        reportLines = List.copyOf(reportLines);
        if (diagnostics == null) {
            throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (Diagnostic d : diagnostics) {
            if (d == null) {
                throw new IllegalArgumentException("diagnostics 에 null 원소가 있다");
            }
        }
        diagnostics = List.copyOf(diagnostics);
    }

    /** 적용 불가인 빈 기여. */
    public static DimensionContribution notApplicable(DimensionId id) {
        // Status NOT_APPLICABLE with an empty fragment, map, stats and lists; id must still be
        // non-null.
        return new DimensionContribution(
                id,
                ContributionStatus.NOT_APPLICABLE,
                PlanFragment.empty(),
                Map.of(),
                DimensionClassStats.empty(),
                List.of(),
                List.of());
    }
}
