/*
 * Overall outcome of a run, held by a report's status field.
 */
package tgen.domain.report;

/** 실행 결과 상태. */
public enum RunStatus {
    COMPLETED,
    COMPLETED_WITH_GAPS,
    NOTHING_TO_DO,
    ABORTED
}
