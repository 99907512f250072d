/*
 * Describes one failed conservation equation by its name and two non-negative sides, and converts
 * it into an ERROR diagnostic coded INT_CONSERVATION.
 */
package tgen.domain.report;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;

/**
 * 보존식 한 개의 위반 — 등식의 이름과 양변의 수치를 담는다. {@code toDiagnostic()}이
 * {@link tgen.domain.common.ReasonCodes#INT_CONSERVATION} 진단으로 위반을 서술한다.
 */
public record ConservationViolation(
        String equation,
        long expected,
        long actual) {

    /**
     * Explicit canonical constructor; an empty equation, a negative side or equal sides all throw,
     * so every instance records a real mismatch. E.g. (eq, 6, 5) is accepted, while (eq, 6, 6) is
     * rejected.
     */
    public ConservationViolation(String equation, long expected, long actual) {
        if (equation == null || equation.isEmpty()) {
            throw new IllegalArgumentException("equation 은 null·빈 문자열일 수 없다");
        }
        if (expected < 0 || actual < 0) {
            throw new IllegalArgumentException(
                    "보존식 수치는 0 이상이어야 한다: expected=" + expected + ", actual=" + actual);
        }
        if (expected == actual) {
            throw new IllegalArgumentException(
                    "expected == actual(" + expected + ") 이면 위반이 아니다 — 성립을 위반으로 만들지 않는다");
        }
        this.equation = equation;
        this.expected = expected;
        this.actual = actual;
    }

    /**
     * 보존식 위반을 ERROR 진단으로 변환한다. null subject는 빈 문자열로 받아들인다.
     */
    public Diagnostic toDiagnostic(String subject) {
        // The message labels expected as the total and actual as the per-disposition sum,
        // whichever equation this is.
        String message = "보존식 위반 [" + equation + "]: 전체 " + expected
                + " != 처분별 합 " + actual + " — 어딘가에서 항목이 조용히 사라졌거나 중복 계수되었다";
        return new Diagnostic(
                Severity.ERROR,
                ReasonCodes.INT_CONSERVATION,
                message,
                null,
                subject == null ? "" : subject,
                List.of("IR-23", "IR-24"));
    }
}
