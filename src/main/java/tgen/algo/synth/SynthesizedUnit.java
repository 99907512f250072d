/*
 * Immutable test-class plan for one target class, holding its generated cases in order together
 * with the harness name and target versions. Construction requires at least one non-null case, a
 * non-empty harness name and JUnit major version 4 or 5. realCaseCount and placeholderCount split
 * the cases by their placeholder flag.
 */
package tgen.algo.synth;

import java.util.List;

import tgen.domain.common.QualifiedName;

/**
 * 대상 클래스 1개의 테스트 클래스(불변).
 *
 * <p>빈 테스트 클래스는 만들지 않으므로 이 값이 존재하면 {@code cases}는 1개 이상이다.
 */
public record SynthesizedUnit(
        QualifiedName target,              // 대상 클래스 정규명
        QualifiedName testClass,           // 생성 테스트 클래스 정규명
        List<SynthesizedCase> cases,
        String harnessName,
        int junitMajor,                    // 4 | 5
        int targetJdkFeature) {

    public SynthesizedUnit {
        if (target == null) {
            throw new IllegalArgumentException("target 은 null 일 수 없다");
        }
        if (testClass == null) {
            throw new IllegalArgumentException("testClass 는 null 일 수 없다");
        }
        if (cases == null || cases.isEmpty()) {
            throw new IllegalArgumentException("cases 는 1개 이상이어야 한다(빈 테스트 클래스를 만들지 않는다)");
        }
        for (SynthesizedCase c : cases) {
            if (c == null) {
                throw new IllegalArgumentException("cases 에 null 원소가 있다");
            }
        }
        cases = List.copyOf(cases);
        if (harnessName == null || harnessName.isEmpty()) {
            throw new IllegalArgumentException("harnessName 은 null·빈 문자열일 수 없다");
        }
        if (junitMajor != 4 && junitMajor != 5) {
            throw new IllegalArgumentException("junitMajor 는 4 또는 5 여야 한다: " + junitMajor);
        }
    }

    /** 실케이스(placeholder 아님) 개수. */
    public int realCaseCount() {
        // Counts by scanning cases on every call. Since cases is an unmodifiable copy, the answer
        // never changes for a given unit.
        int n = 0;
        for (SynthesizedCase c : cases) {
            if (!c.placeholder()) {
                n++;
            }
        }
        return n;
    }

    /** 자리표시 케이스 개수 — {@code realCaseCount() + placeholderCount() == cases.size()}. */
    public int placeholderCount() {
        // The count is derived by subtraction, so for 5 cases of which 3 are real it returns 2; it
        // is never negative.
        return cases.size() - realCaseCount();
    }
}
