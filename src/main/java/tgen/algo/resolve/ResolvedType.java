/*
 * Pairs a resolved type reference with the diagnostics raised while resolving it. Both are
 * required, and the diagnostics list is copied and may hold no null entries.
 */
package tgen.algo.resolve;

import java.util.List;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;

/**
 * 단일 표현식 해석 결과.
 *
 * @param ref 해석된 참조
 * @param diagnostics 이 해석에서 발생한 진단들
 */
public record ResolvedType(TypeRef ref, List<Diagnostic> diagnostics) {
    public ResolvedType {
        if (ref == null) throw new IllegalArgumentException("ref 는 null 일 수 없다");
        if (diagnostics == null) throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        for (Diagnostic d : diagnostics) if (d == null) throw new IllegalArgumentException("diagnostics 에 null 원소가 있다");
        diagnostics = List.copyOf(diagnostics);
    }
}
