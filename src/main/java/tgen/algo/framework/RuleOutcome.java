/*
 * Represents the result of evaluating one rule as one of three sealed cases: passed, violated with
 * a diagnostic, or not evaluated with a diagnostic giving the reason, so an evaluation that cannot
 * be made is returned as a value rather than thrown. Both Diagnostic-carrying cases refuse null in
 * their constructors.
 */
package tgen.algo.framework;

import tgen.domain.common.Diagnostic;

/** 규칙 평가 결과 — 통과/위반(또는 평가 불가)을 타입으로 표현한다. */
public sealed interface RuleOutcome
        permits RuleOutcome.Passed, RuleOutcome.Violated, RuleOutcome.NotEvaluated {

    /** 위반 없음을 나타낸다. */
    record Passed() implements RuleOutcome {}

    /**
     * 규칙 위반.
     *
     * @param diagnostic 위반 근거 진단.
     */
    record Violated(Diagnostic diagnostic) implements RuleOutcome {
        public Violated {
            if (diagnostic == null) {
                throw new IllegalArgumentException("diagnostic 은 null 일 수 없다");
            }
        }
    }

    /**
     * 규칙을 평가하지 못함(근거 부족) — 예외 대신 사유를 담아 돌려준다.
     *
     * @param why 평가 불가 사유 {@link Diagnostic}.
     */
    record NotEvaluated(Diagnostic why) implements RuleOutcome {
        public NotEvaluated {
            if (why == null) {
                throw new IllegalArgumentException("why 는 null 일 수 없다");
            }
        }
    }
}
