/*
 * Immutable plan for one generated test method. It records which method the test covers, on which
 * target type, whether the call is static, an optional receiver instantiation, the arguments,
 * whether the case is a placeholder, and its rationale.
 */
package tgen.algo.synth;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.TypeRef;
import tgen.domain.common.MethodRef;
import tgen.domain.plan.ArgumentSpec;
import tgen.domain.plan.InstantiationSpec;

/**
 * 테스트 케이스 하나의 계획 절편(불변).
 *
 * <p>{@code placeholder}는 자리표시 케이스 여부이고, {@code rationale}(사유)은 항상 채워져야 한다.
 */
public record SynthesizedCase(
        String testMethodName,
        MethodRef covers,                  // 이 테스트가 커버하는 메서드
        TypeRef targetType,                // 대상 클래스 타입
        boolean isStatic,
        Optional<InstantiationSpec> receiver, // invoke 수신자 — null 금지, 부재는 empty
        List<ArgumentSpec> arguments,
        boolean placeholder,               // 자리표시 케이스 여부
        String rationale) {                // 사유 — null·빈 문자열 금지

    /**
     * Each field is checked on its own; no rule ties isStatic to whether a receiver is present.
     * Null argument elements are caught by the loop before the copy, so they surface as
     * IllegalArgumentException.
     */
    public SynthesizedCase {
        if (testMethodName == null || testMethodName.isEmpty()) {
            throw new IllegalArgumentException("testMethodName 은 null·빈 문자열일 수 없다");
        }
        if (covers == null) {
            throw new IllegalArgumentException("covers 는 null 일 수 없다");
        }
        if (targetType == null) {
            throw new IllegalArgumentException("targetType 은 null 일 수 없다");
        }
        if (receiver == null) {
            throw new IllegalArgumentException("receiver 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (arguments == null) {
            throw new IllegalArgumentException("arguments 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (ArgumentSpec a : arguments) {
            if (a == null) {
                throw new IllegalArgumentException("arguments 에 null 원소가 있다");
            }
        }
        if (rationale == null || rationale.isEmpty()) {
            throw new IllegalArgumentException("rationale 은 null·빈 문자열일 수 없다");
        }
        // The copy is made last, so the stored arguments list is unmodifiable and independent of
        // the caller's list.
        arguments = List.copyOf(arguments);
    }
}
