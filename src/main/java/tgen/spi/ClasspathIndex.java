package tgen.spi;

import java.util.List;

import tgen.domain.code.TypeModel;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.Tri;

/**
 * classpath 인덱스 — 이름으로 타입을 찾고 패키지·엔트리 정보를 돌려준다.
 */
public interface ClasspathIndex {

    /** 이름으로 타입을 찾는다. */
    Outcome<TypeModel> find(QualifiedName name);

    /** 패키지 존재 여부를 판정한다. */
    Tri packageExists(String packageName);

    /** 패키지에 속한 타입 이름들. */
    Analyzed<List<QualifiedName>> typesInPackage(String packageName);

    /** 처리된 엔트리 전수의 조사 결과. */
    List<ClasspathEntryInfo> entries();

    /** 전역 커버리지. */
    Analyzed.Completeness coverage();

    /** 색인이 스스로 부기한 진단(거부한 중첩 jar, 중복 class, 실행 JDK fallback 등). 없으면 빈 목록. */
    default List<Diagnostic> indexDiagnostics() {
        return List.of();
    }
}
