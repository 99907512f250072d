/*
 * Declares one method per Outcome case, so adding a case forces every visitor implementation to
 * handle it.
 */
package tgen.domain.common;

/**
 * Outcome 의 5가지 결과를 빠짐없이 처리하게 강제하는 방문자.
 */
public interface OutcomeVisitor<T, R> {
    R visitOk(Outcome.Ok<T> ok);
    R visitNotFound(Outcome.NotFound<T> notFound);
    R visitUnresolved(Outcome.Unresolved<T> unresolved);
    R visitUnsupported(Outcome.Unsupported<T> unsupported);
    R visitFailed(Outcome.Failed<T> failed);
}
