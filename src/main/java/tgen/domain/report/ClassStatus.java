/*
 * The four conclusions the pipeline can assign to one class.
 */
package tgen.domain.report;

/**
 * 클래스 한 개에 대해 생성 파이프라인이 내린 결론.
 */
public enum ClassStatus {

    GENERATED,
    GENERATED_WITH_GAPS,
    SKIPPED,
    FAILED
}
