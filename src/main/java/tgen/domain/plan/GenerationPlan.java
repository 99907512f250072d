/*
 * The whole generation plan: test class plans, records of excluded methods, and the number of
 * target methods the plan must account for. The constructor validates its inputs and sorts the
 * classes. The query methods check that every target method was either planned or excluded, and
 * they report a FATAL diagnostic when the counts do not balance.
 */
package tgen.domain.plan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.report.ExclusionRecord;

/**
 * 대상 전체 계획.
 *
 * <p><b>불변식:</b>
 * <ul>
 *   <li>{@code targetMethodCount == 계획된 대상 메소드 수 + 제외 수} — 보존 항등식
 *       (R1-3, IR-23). 어긋나면 어딘가에서 메소드가 사라졌거나 중복 계수되었다는 신호다.
 *   <li>클래스 목록은 생성 시점에 정렬된다 — 같은 입력 → 같은 산출물의 기반.
 * </ul>
 */
public record GenerationPlan(
        List<TestClassPlan> classes,
        List<ExclusionRecord> exclusions,
        int targetMethodCount) {

    public GenerationPlan {
        if (classes == null) {
            throw new IllegalArgumentException("classes 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (TestClassPlan c : classes) {
            if (c == null) throw new IllegalArgumentException("classes 에 null 원소가 있다");
        }
        if (exclusions == null) {
            throw new IllegalArgumentException("exclusions 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (ExclusionRecord e : exclusions) {
            if (e == null) throw new IllegalArgumentException("exclusions 에 null 원소가 있다");
        }
        if (targetMethodCount < 0) {
            throw new IllegalArgumentException("targetMethodCount 는 0 이상이어야 한다: " + targetMethodCount);
        }
        // 정렬 규칙을 생성 시점에 적용: 패키지 → 테스트 클래스 이름
        List<TestClassPlan> sorted = new ArrayList<>(classes);
        // Sorting by package and then by test class name makes the stored order independent of
        // input order. Ties keep their relative order because List.sort is stable.
        sorted.sort(Comparator.comparing(TestClassPlan::packageName)
                .thenComparing(TestClassPlan::testClassName));
        classes = List.copyOf(sorted);
        exclusions = List.copyOf(exclusions);
    }

    /** 계획된 대상 메소드 수(중복 제거). */
    public int plannedMethodCount() {
        // A method targeted by several cases, even across classes, counts once; cases aimed at m,
        // m and n give 2.
        Set<MethodRef> methods = new LinkedHashSet<>();
        for (TestClassPlan c : classes) {
            for (TestCase t : c.cases()) methods.add(t.targetMethod());
        }
        return methods.size();
    }

    /** 보존 항등식 성립 여부(R1-3). */
    public boolean conservationHolds() {
        // For example, 10 targets with 7 planned and 3 exclusion records holds, but 7 planned and
        // 2 records does not. Exclusion records are counted as given, with no deduplication.
        return targetMethodCount == plannedMethodCount() + exclusions.size();
    }

    /**
     * 보존 위반 시 FATAL 진단(IR-23). 성립하면 비어 있음.
     */
    public Optional<Diagnostic> checkConservation() {
        if (conservationHolds()) return Optional.empty();
        // The planned count is recomputed here for the message, because conservationHolds does not
        // return it.
        int planned = plannedMethodCount();
        String msg = "보존 식 위반: 대상 메소드 " + targetMethodCount + " != 계획 " + planned
                + " + 제외 " + exclusions.size() + " (= " + (planned + exclusions.size())
                + "). 어딘가에서 메소드가 조용히 사라졌거나 중복 계수되었다";
        return Optional.of(new Diagnostic(Severity.FATAL, ReasonCodes.INT_CONSERVATION,
                msg, null, "GenerationPlan", List.of("R1-3", "IR-23")));
    }
}
