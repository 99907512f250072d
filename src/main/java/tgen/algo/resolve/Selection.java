/*
 * Records which types and methods were chosen as test targets, what was excluded and the
 * diagnostics raised while choosing. All four lists are required and are stored as unmodifiable
 * copies.
 */
package tgen.algo.resolve;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.QualifiedName;
import tgen.domain.report.ExclusionLevel;
import tgen.domain.report.ExclusionRecord;

/**
 * 대상 선정 결과.
 *
 * @param targetTypes 대상 타입 식별자
 * @param targetMethods 대상 메소드 식별자
 * @param exclusions 제외 기록
 * @param diagnostics 선정 과정 진단
 */
public record Selection(List<QualifiedName> targetTypes,
                        List<MethodRef> targetMethods,
                        List<ExclusionRecord> exclusions,
                        List<Diagnostic> diagnostics) {
    public Selection(List<QualifiedName> targetTypes,
                     List<MethodRef> targetMethods,
                     List<ExclusionRecord> exclusions,
                     List<Diagnostic> diagnostics) {
        if (targetTypes == null || targetMethods == null || exclusions == null || diagnostics == null)
            throw new IllegalArgumentException("Selection 의 목록은 null 일 수 없다(없으면 빈 목록)");
        // The copies are made before assignment, so callers cannot change the selection
        // afterwards. List.copyOf also throws on null elements, which the check above does not
        // look for.
        targetTypes = List.copyOf(targetTypes);
        targetMethods = List.copyOf(targetMethods);
        exclusions = List.copyOf(exclusions);
        diagnostics = List.copyOf(diagnostics);
        this.targetTypes = targetTypes;
        this.targetMethods = targetMethods;
        this.exclusions = exclusions;
        this.diagnostics = diagnostics;
    }

    /** METHOD 수준 제외 건수. */
    public long methodExclusionCount() {
        // Only METHOD-level records are counted. An empty list, or one holding only other levels,
        // gives 0.
        return exclusions.stream().filter(e -> e.level() == ExclusionLevel.METHOD).count();
    }
}
