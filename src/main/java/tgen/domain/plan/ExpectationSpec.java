/*
 * States what a case expects: the return-value assertion level, how exceptions are handled, and
 * optionally an expected exception type. All three are required, and no expected exception is
 * Optional.empty().
 */
package tgen.domain.plan;

import java.util.Optional;

import tgen.domain.code.TypeRef;

/** 케이스 기대(단언 수준, 예외 정책, 기대 예외 타입). */
public record ExpectationSpec(
        AssertLevel level,
        ExceptionPolicy onException,
        Optional<TypeRef> expectedException) {

    public ExpectationSpec {
        if (level == null) throw new IllegalArgumentException("level 은 null 일 수 없다");
        if (onException == null) throw new IllegalArgumentException("onException 은 null 일 수 없다");
        if (expectedException == null) {
            throw new IllegalArgumentException("expectedException 은 null 일 수 없다(없으면 Optional.empty())");
        }
    }
}
