/*
 * Holds the result of recounting a branch inventory against a comparison count. Its compact
 * constructor rejects any pairing where the result state and the discrepancy list disagree: a
 * MISMATCH must carry at least one entry, and MATCH or UNCOMPARABLE must carry none.
 */
package tgen.domain.branch;

import java.util.List;

import tgen.domain.common.Diagnostic;

/**
 * 분기 인벤토리의 카운트를 다시 세어 대조한 결과.
 *
 * <p>어긋남({@code MISMATCH})은 무엇이 어긋났는지 {@code discrepancies} 에 남겨야 하고, 일치·비교 불가에는
 * 어긋난 내역이 없어야 한다.
 *
 * @param result 대조 결과 세 상태.
 * @param discrepancies 어긋난 내역 — 일치({@code MATCH}) 또는 비교 불가({@code UNCOMPARABLE})면 빈 목록,
 *                      불일치({@code MISMATCH})면 1건 이상.
 */
public record CensusCheck(CensusResult result, List<Diagnostic> discrepancies) {
    public CensusCheck {
        if (result == null) throw new IllegalArgumentException("result 는 null 일 수 없다");
        if (discrepancies == null) throw new IllegalArgumentException(
                "discrepancies 는 null 일 수 없다(없으면 빈 목록)");
        // Every element is checked before the state rule, so a null entry fails even when the list
        // length would otherwise be accepted.
        for (Diagnostic d : discrepancies) if (d == null) throw new IllegalArgumentException(
                "discrepancies 에 null 원소가 있다");
        switch (result) {
            case MISMATCH -> {
                // 어긋남은 어긋난 내역이 있어야 한다 — 무엇이 어긋났는지 말해야 한다.
                if (discrepancies.isEmpty()) throw new IllegalArgumentException(
                        "MISMATCH 인데 어긋난 내역이 없다 — 무엇이 어긋났는지 말해야 한다");
            }
            case MATCH, UNCOMPARABLE -> {
                // 일치·비교 불가에는 어긋난 내역이 있어서는 안 된다.
                if (!discrepancies.isEmpty()) throw new IllegalArgumentException(
                        result + " 인데 어긋난 내역이 있다: " + discrepancies.size() + "건");
            }
        }
        // The copy is made last and stored as an unmodifiable list, so later edits to the caller's
        // list cannot break the entry-count rule checked above.
        discrepancies = List.copyOf(discrepancies);
    }
}
