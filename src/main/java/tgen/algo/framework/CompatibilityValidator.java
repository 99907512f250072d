/*
 * Runs a fixed, ordered list of rules against one profile and config, and labels each outcome with
 * its rule's id to build a CompatibilityReport. The rule list is copied once at construction, so
 * every validate call sees the same rules in the same order.
 */
package tgen.algo.framework;

import java.util.ArrayList;
import java.util.List;

import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.FrameworkProfile;

/**
 * 호환성 규칙을 등록 순서대로 평가한다.
 *
 * <p>규칙 각각은 서로 독립이며, 하나의 위반이 다른 규칙 판정을 중단시키지 않는다 — 모든 결과를 함께 반환한다.
 */
public final class CompatibilityValidator {

    private final List<CompatibilityRule> rulesInOrder;

    public CompatibilityValidator(List<CompatibilityRule> rulesInOrder) {
        if (rulesInOrder == null) {
            throw new IllegalArgumentException("rulesInOrder 는 null 일 수 없다");
        }
        for (CompatibilityRule r : rulesInOrder) {
            if (r == null) {
                throw new IllegalArgumentException("rulesInOrder 에 null 원소가 있다");
            }
        }
        // Copied after the null check, so later edits to the caller's list cannot add rules or a
        // null element.
        this.rulesInOrder = List.copyOf(rulesInOrder);
    }

    /**
     * 모든 규칙을 등록 순서대로 평가한다.
     *
     * @param profile 감지된 프레임워크 프로파일
     * @param config 생성기 설정
     * @return 규칙 결과 목록(입력 규칙 순서 보존)
     * @throws IllegalArgumentException profile 또는 config 가 null
     * @throws IllegalStateException 규칙이 null 결과를 반환
     */
    public CompatibilityReport validate(FrameworkProfile profile, GeneratorConfig config) {
        if (profile == null) {
            throw new IllegalArgumentException("profile 은 null 일 수 없다");
        }
        if (config == null) {
            throw new IllegalArgumentException("config 는 null 일 수 없다");
        }
        // Presized to the rule count, because each rule adds exactly one result, in rule order.
        List<RuleResult> results = new ArrayList<>(rulesInOrder.size());
        for (CompatibilityRule rule : rulesInOrder) {
            // An exception thrown by a rule propagates and no report is returned. One example is
            // IllegalStateException from CompatibilityFacts for an unhandled generation.
            RuleOutcome outcome = rule.evaluate(profile, config);
            // Checked here so that the exception names the rule that returned null.
            if (outcome == null) {
                throw new IllegalStateException("규칙이 null 결과를 냈다(버그): " + rule.id());
            }
            results.add(new RuleResult(rule.id(), outcome));
        }
        return new CompatibilityReport(results);
    }

    /** 등록된 규칙 수 */
    public int ruleCount() {
        return rulesInOrder.size();
    }
}
