/*
 * Holds four three-valued facts about one path plus an optional diagnostic. The constructor ties
 * them together so that uncertainty always comes with a cause.
 */
package tgen.domain.config;

import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Tri;

/** 경로 1건의 디스크 상태.
 *
 * <p>UNKNOWN인 속성이 하나라도 있으면 {@code why}(원인)가 반드시 있어야 한다. */
public record PathStat(Tri exists, Tri directory, Tri readable, Tri writable, Optional<Diagnostic> why) {
    public PathStat {
        if (exists == null || directory == null || readable == null || writable == null)
            throw new IllegalArgumentException("exists·directory·readable·writable 는 null 일 수 없다");
        if (why == null)
            throw new IllegalArgumentException("why 는 null 일 수 없다(없으면 Optional.empty)");
        // Example: if only writable is UNKNOWN, anyUnknown is true and an empty why is rejected. A
        // why may still be present when nothing is UNKNOWN.
        boolean anyUnknown = exists == Tri.UNKNOWN || directory == Tri.UNKNOWN
                || readable == Tri.UNKNOWN || writable == Tri.UNKNOWN;
        if (anyUnknown && why.isEmpty())
            throw new IllegalArgumentException("UNKNOWN 상태가 있으면 why(원인 진단)가 있어야 한다");
    }
}
