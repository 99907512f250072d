/*
 * Pairs a rule identifier with its RuleOutcome; the constructor refuses a null or empty id and a
 * null outcome with IllegalArgumentException.
 */
package tgen.algo.framework;

/** 규칙 1건의 검증 결과 — 어떤 규칙({@code ruleId})이 어떤 {@link RuleOutcome} 을 냈는지. */
public record RuleResult(String ruleId, RuleOutcome outcome) {

    /**
     * @param ruleId 규칙 식별자.
     * @param outcome 규칙 평가 결과.
     */
    public RuleResult {
        if (ruleId == null || ruleId.isEmpty()) {
            throw new IllegalArgumentException("ruleId 는 null·빈 문자열일 수 없다");
        }
        if (outcome == null) {
            throw new IllegalArgumentException("outcome 은 null 일 수 없다");
        }
    }
}
