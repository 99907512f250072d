/*
 * Bundles the declaring type, its imports and the target method into one immutable context for
 * constant and predicate resolution.
 */
package tgen.algo.branch;

import java.util.List;

import tgen.domain.code.ImportDecl;
import tgen.domain.code.TypeModel;
import tgen.domain.common.MethodRef;

/**
 * 상수/규칙 해석의 문맥. 선언 타입, import 목록, 대상 메서드를 묶어
 * {@link ConstantResolver} 와 {@link PredicateRule} 에 넘긴다.
 */
public record ResolutionScope(
        TypeModel declaringType,
        List<ImportDecl> imports,
        MethodRef method
) {
    public ResolutionScope {
        if (declaringType == null) throw new IllegalArgumentException("declaringType 은 null 일 수 없다");
        if (method == null) throw new IllegalArgumentException("method 는 null 일 수 없다");
        // List.copyOf makes an unmodifiable copy and throws on a null list or on null elements.
        imports = List.copyOf(imports);
    }
}
