package tgen.algo.codegen;

import tgen.domain.framework.TargetJdk;
import tgen.domain.output.SyntaxFeature;

/**
 * 대상 JDK 버전이 허용하는 문법(SyntaxFeature) 판정 규약.
 */
public interface LanguageLevelPolicy {

    /**
     * 이 규약이 주어진 대상 JDK 버전을 다룰 수 있는지 판정한다.
     *
     * @param target 대상 JDK 버전
     * @return 이 규약이 문법 허용 여부를 판정할 수 있으면 {@code true}
     */
    boolean supports(TargetJdk target);

    /**
     * 주어진 문법 기능을 허용하는지 판정한다.
     *
     * @param feature 판정할 문법 기능
     * @return 허용되면 {@code true}
     */
    boolean allows(SyntaxFeature feature);
}
