/*
 * Immutable snapshot of one class under test, handed to the synthesizer: its name, its
 * instantiation fact, its methods, the harness name and the target versions. The constructor
 * rejects null references, null method elements, an empty harness name and any JUnit major version
 * other than 4 or 5.
 */
package tgen.algo.synth;

import java.util.List;

import tgen.domain.common.QualifiedName;

/**
 * 합성기 입력. 테스트 대상 클래스 1개의 사실 스냅샷이다.
 *
 * <p>{@code methods}는 방어적 불변 복사로 보관한다.
 */
public record SynthesisInput(
        QualifiedName target,
        InstantiationFact instantiation,
        List<MethodFact> methods,
        String harnessName,
        int junitMajor,                    // 4 | 5
        int targetJdkFeature) {

    public SynthesisInput {
        if (target == null) {
            throw new IllegalArgumentException("target 은 null 일 수 없다");
        }
        if (instantiation == null) {
            throw new IllegalArgumentException("instantiation 은 null 일 수 없다");
        }
        if (methods == null) {
            throw new IllegalArgumentException("methods 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (MethodFact m : methods) {
            if (m == null) {
                throw new IllegalArgumentException("methods 에 null 원소가 있다");
            }
        }
        // The copy comes after the per-element null checks, and afterwards the stored list can no
        // longer be changed through the caller's list.
        methods = List.copyOf(methods);
        if (harnessName == null || harnessName.isEmpty()) {
            throw new IllegalArgumentException("harnessName 은 null·빈 문자열일 수 없다");
        }
        if (junitMajor != 4 && junitMajor != 5) {
            throw new IllegalArgumentException("junitMajor 는 4 또는 5 여야 한다: " + junitMajor);
        }
    }
}
