/*
 * Records one class's generation result as an immutable value. The compact constructor rejects
 * null references and negative counts, and requires coveredMethods not to exceed targetMethods. It
 * also replaces both map components with unmodifiable insertion-ordered copies, so the record
 * never shares a map with its caller. The eleven-argument constructor delegates with an empty
 * byDimension, so both paths run the same checks.
 */
package tgen.domain.report;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import tgen.domain.branch.BranchAnalysisState;
import tgen.domain.common.QualifiedName;
import tgen.domain.framework.HarnessKind;
import tgen.domain.output.WriteOutcome;
import tgen.domain.plan.HarnessStyle;
import tgen.spi.DimensionClassStats;
import tgen.spi.DimensionId;

/**
 * 클래스 한 개의 생성 결과.
 * byDimension은 차원별 현황(없으면 빈 맵).
 */
public record ClassResult(
        QualifiedName target,
        Optional<QualifiedName> testClass,
        ClassStatus status,
        int targetMethods,
        int coveredMethods,
        int testCases,
        Map<BranchAnalysisState, Integer> methodsByBranchState,
        int todoCount,
        WriteOutcome write,
        HarnessKind harness,
        HarnessStyle style,
        Map<DimensionId, DimensionClassStats> byDimension) {

    /** byDimension 없는 11-인자 생성자 — byDimension=Map.of(). */
    public ClassResult(
            QualifiedName target,
            Optional<QualifiedName> testClass,
            ClassStatus status,
            int targetMethods,
            int coveredMethods,
            int testCases,
            Map<BranchAnalysisState, Integer> methodsByBranchState,
            int todoCount,
            WriteOutcome write,
            HarnessKind harness,
            HarnessStyle style) {
        // Map.of() is empty and immutable, yet the compact constructor still copies it, so
        // byDimension always ends as an unmodifiable view over a LinkedHashMap.
        this(target, testClass, status, targetMethods, coveredMethods, testCases,
                methodsByBranchState, todoCount, write, harness, style, Map.of());
    }

    public ClassResult {
        if (target == null) {
            throw new IllegalArgumentException("target 은 null 일 수 없다");
        }
        // Absence of a test class must be expressed as Optional.empty(), never null.
        if (testClass == null) {
            throw new IllegalArgumentException("testClass 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (status == null) {
            throw new IllegalArgumentException("status 는 null 일 수 없다");
        }
        if (targetMethods < 0) {
            throw new IllegalArgumentException("targetMethods 는 0 이상이어야 한다: " + targetMethods);
        }
        if (coveredMethods < 0) {
            throw new IllegalArgumentException("coveredMethods 는 0 이상이어야 한다: " + coveredMethods);
        }
        // E.g. targetMethods 5 with coveredMethods 6 fails, and targetMethods 0 admits only
        // coveredMethods 0.
        if (coveredMethods > targetMethods) {
            throw new IllegalArgumentException("coveredMethods(" + coveredMethods
                    + ") 는 targetMethods(" + targetMethods + ") 를 넘을 수 없다");
        }
        if (testCases < 0) {
            throw new IllegalArgumentException("testCases 는 0 이상이어야 한다: " + testCases);
        }
        if (todoCount < 0) {
            throw new IllegalArgumentException("todoCount 는 0 이상이어야 한다: " + todoCount);
        }
        if (write == null) {
            throw new IllegalArgumentException("write 는 null 일 수 없다");
        }
        if (harness == null) {
            throw new IllegalArgumentException("harness 는 null 일 수 없다");
        }
        if (style == null) {
            throw new IllegalArgumentException("style 은 null 일 수 없다");
        }

        // 사이드테이블 방어 복사 + 불변화 — 키 순서 보존을 위해 LinkedHashMap이 필요(Map.copyOf는 순서 불보장).
        // null 키/값은 fail-fast.
        if (methodsByBranchState == null) {
            throw new IllegalArgumentException("methodsByBranchState 는 null 일 수 없다(없으면 빈 맵)");
        }
        // Each value is checked while copying, so a null count or one like -1 fails naming its
        // key.
        Map<BranchAnalysisState, Integer> copy = new LinkedHashMap<>();
        for (Map.Entry<BranchAnalysisState, Integer> e : methodsByBranchState.entrySet()) {
            if (e.getKey() == null) {
                throw new IllegalArgumentException(
                        "methodsByBranchState 에 null 키가 있다");
            }
            if (e.getValue() == null || e.getValue() < 0) {
                throw new IllegalArgumentException(
                        "methodsByBranchState[" + e.getKey()
                                + "] 는 0 이상이어야 한다: " + e.getValue());
            }
            copy.put(e.getKey(), e.getValue());
        }
        // Reassigning the parameter makes the record store the copy, so later changes to the
        // caller's map do not reach it.
        methodsByBranchState = Collections.unmodifiableMap(copy);

        // byDimension 방어 복사 + 불변화 — 호출자의 뮤터블 맵과 참조를 공유하지 않는다.
        if (byDimension == null) {
            throw new IllegalArgumentException("byDimension 은 null 일 수 없다(없으면 빈 맵)");
        }
        // Values are checked only for null; the DimensionClassStats contents are not validated
        // here.
        Map<DimensionId, DimensionClassStats> bcopy = new LinkedHashMap<>();
        for (Map.Entry<DimensionId, DimensionClassStats> e : byDimension.entrySet()) {
            if (e.getKey() == null) {
                throw new IllegalArgumentException("byDimension 에 null 키가 있다");
            }
            if (e.getValue() == null) {
                throw new IllegalArgumentException(
                        "byDimension[" + e.getKey() + "] 가 null 이다");
            }
            bcopy.put(e.getKey(), e.getValue());
        }
        // As above, the reassigned parameter becomes the stored component.
        byDimension = Collections.unmodifiableMap(bcopy);
    }
}
