/*
 * Holds a three-valued usability verdict together with its diagnostic reasons. The compact
 * constructor enforces that any verdict other than YES carries at least one reason, and the
 * factories build the zero-reason and one-reason forms.
 */
package tgen.algo.framework;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Tri;

/**
 * 사용 가부 판정과 그 사유.
 *
 * <ul>
 *   <li>YES — 사유 없이도 성립한다({@link #yes()}는 빈 목록).</li>
 *   <li>NO — 사유가 1건 이상 있어야 한다.</li>
 *   <li>UNKNOWN — 사유가 1건 이상 있어야 한다.</li>
 * </ul>
 */
public record Applicability(Tri usable, List<Diagnostic> reasons) {

    public Applicability {
        if (usable == null) {
            throw new IllegalArgumentException("usable 은 null 일 수 없다");
        }
        if (reasons == null) {
            throw new IllegalArgumentException("reasons 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (Diagnostic d : reasons) {
            if (d == null) {
                throw new IllegalArgumentException("reasons 에 null 원소가 있다");
            }
        }
        // YES with reasons is still accepted; only NO and UNKNOWN require a reason, which is why
        // yes() with an empty list passes this check.
        if (usable != Tri.YES && reasons.isEmpty()) {
            throw new IllegalArgumentException("usable 이 YES 가 아니면 사유가 1건 이상이어야 한다");
        }
        // The copy is made after the null checks, so the record stores an unmodifiable list that
        // later changes to the caller's list cannot reach.
        reasons = List.copyOf(reasons);
    }

    public static Applicability yes() {
        return new Applicability(Tri.YES, List.of());
    }

    /**
     * List.of throws NullPointerException on a null reason before the constructor's own null
     * checks run.
     */
    public static Applicability no(Diagnostic reason) {
        return new Applicability(Tri.NO, List.of(reason));
    }

    public static Applicability unknown(Diagnostic reason) {
        return new Applicability(Tri.UNKNOWN, List.of(reason));
    }
}
