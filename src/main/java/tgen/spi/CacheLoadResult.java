/*
 * Describes how a cache load ended. The factories fix the row count and reason for each state, and
 * the compact constructor enforces the shared rules.
 */
package tgen.spi;

import java.util.Optional;

import tgen.domain.common.Diagnostic;

/**
 * 캐시 적재 결과. 폐기(DISCARDED)에는 사유 진단이 반드시 있어야 한다({@link #reason}).
 */
public record CacheLoadResult(State state, long rows, Optional<Diagnostic> reason) {

    public enum State {
        LOADED,
        EMPTY,
        DISCARDED,
        DISABLED
    }

    public CacheLoadResult {
        if (state == null) {
            throw new IllegalArgumentException("state 는 null 일 수 없다");
        }
        if (reason == null) {
            throw new IllegalArgumentException("reason 은 null 일 수 없다(없으면 empty)");
        }
        // Only DISCARDED requires a reason; the constructor still lets other states carry one.
        if (state == State.DISCARDED && reason.isEmpty()) {
            throw new IllegalArgumentException("DISCARDED 인데 사유 진단이 없다 — 조용한 버림 금지");
        }
        // The row check runs after the state and reason checks, so those errors are reported
        // first.
        if (rows < 0) {
            throw new IllegalArgumentException("rows 는 음수일 수 없다: " + rows);
        }
    }

    /**
     * The only factory that takes a caller's row count; a negative count fails in the constructor.
     */
    public static CacheLoadResult loaded(final long rows) {
        return new CacheLoadResult(State.LOADED, rows, Optional.empty());
    }

    public static CacheLoadResult empty() {
        return new CacheLoadResult(State.EMPTY, 0, Optional.empty());
    }

    public static CacheLoadResult discarded(final Diagnostic reason) {
        // Checked here because Optional.of would otherwise throw NullPointerException instead of
        // IllegalArgumentException.
        if (reason == null) {
            throw new IllegalArgumentException("reason 은 null 일 수 없다");
        }
        return new CacheLoadResult(State.DISCARDED, 0, Optional.of(reason));
    }

    public static CacheLoadResult disabled() {
        return new CacheLoadResult(State.DISABLED, 0, Optional.empty());
    }

    public boolean isLoaded() {
        return state == State.LOADED;
    }
}
