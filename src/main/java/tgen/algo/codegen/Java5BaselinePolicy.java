/*
 * Applies a Java 5 baseline: targets at feature level 5 or higher are supported, and no syntax
 * feature is allowed.
 */
package tgen.algo.codegen;

import tgen.domain.framework.TargetJdk;
import tgen.domain.output.SyntaxFeature;

/**
 * Java 5 기준 언어 레벨 정책.
 *
 * 1. 기능 레벨 5 이상의 타깃을 지원한다.
 * 2. enhanced-for·lambda 구문은 허용하지 않는다.
 */
public final class Java5BaselinePolicy implements LanguageLevelPolicy {

    /**{@inheritDoc} 기능 레벨 5 이상 = 지원.*/
    @Override
    public boolean supports(TargetJdk target) {
        if (target == null) { throw new IllegalArgumentException("target 은 null 일 수 없다"); }
        return target.level().feature() >= 5;
    }

    /**{@inheritDoc} enhanced-for·lambda 배제.*/
    @Override
    public boolean allows(SyntaxFeature feature) {
        if (feature == null) { throw new IllegalArgumentException("feature 는 null 일 수 없다"); }
        // A switch expression without default must cover every SyntaxFeature constant, so a new
        // constant will not compile until it gets a case here.
        return switch (feature) {
            case ENHANCED_FOR, LAMBDA -> false;
        };
    }
}
