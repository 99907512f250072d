/*
 * Holds the inputs for resolving one type expression: where it is written, which type variables
 * are visible, and the two stores of known types (project sources and the classpath index). The
 * record is immutable once built. Every component is checked before anything is stored, so code
 * that reads a context never needs its own null checks.
 */
package tgen.algo.resolve;

import java.util.List;

import tgen.domain.code.ImportDecl;
import tgen.domain.code.ProjectModel;
import tgen.domain.common.QualifiedName;
import tgen.spi.ClasspathIndex;

/**
 * 단일 타입 해석 맥락.
 *
 * @param declaringType 타입 변수가 유래한 선언 타입
 * @param typeParamsInScope 선언 타입·멤버에서 스코프에 든 타입 변수 이름들
 * @param currentPackage 표현식이 쓰이는 패키지("" = default)
 * @param imports import 선언들
 * @param sources 프로젝트 소스 모델
 * @param classpath 클래스패스 색인
 */
public record ResolutionContext(QualifiedName declaringType,
                                List<String> typeParamsInScope,
                                String currentPackage,
                                List<ImportDecl> imports,
                                ProjectModel sources,
                                ClasspathIndex classpath) {
    public ResolutionContext {
        if (declaringType == null) throw new IllegalArgumentException("declaringType 은 null 일 수 없다");
        if (typeParamsInScope == null) throw new IllegalArgumentException("typeParamsInScope 는 null 일 수 없다(없으면 빈 목록)");
        // Each name is checked on its own, so a list such as ["T", ""] is rejected even though the
        // list itself is non-null.
        for (String p : typeParamsInScope) if (p == null || p.isEmpty()) throw new IllegalArgumentException("typeParamsInScope 의 원소는 비어 있을 수 없다");
        if (currentPackage == null) throw new IllegalArgumentException("currentPackage 는 null 일 수 없다(기본 패키지면 \"\")");
        if (imports == null) throw new IllegalArgumentException("imports 는 null 일 수 없다(없으면 빈 목록)");
        for (ImportDecl i : imports) if (i == null) throw new IllegalArgumentException("imports 에 null 원소가 있다");
        if (sources == null) throw new IllegalArgumentException("sources 는 null 일 수 없다");
        if (classpath == null) throw new IllegalArgumentException("classpath 는 null 일 수 없다");
        // These copies keep later changes to the caller's lists from reaching this context, and
        // the lists it hands out cannot be modified.
        typeParamsInScope = List.copyOf(typeParamsInScope);
        imports = List.copyOf(imports);
    }
}
