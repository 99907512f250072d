/*
 * Lists diagnostic severity levels from informational notes up to a fatal generator problem.
 */
package tgen.domain.common;

/** 진단의 심각도. */
public enum Severity {
    INFO,    // 참고/성공 기록
    WARN,    // 추정치 사용, 일부 누락
    ERROR,   // 해당 항목 산출 실패
    FATAL    // 산출기 자체 이상 (중단 권고)
}
