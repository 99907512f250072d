package tgen.domain.code;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.QualifiedName;

/**
 * 프로젝트 코드 모델 전체. 단일 타입명 = 단일 TypeModel이며, 전체 이름으로 엄격히 다룬다.
 * 충돌(같은 전체 이름의 타입 중복 선언)은 구축 시 한 개만 싣고 진단으로 알린다
 * (구축은 {@link SimpleProjectModel}의 빌더).
 */
public interface ProjectModel {
    /** 소스에서 본 타입들 — 전체 이름으로 색인. */
    Map<QualifiedName, TypeModel> sourceTypes();

    /** 전체 이름으로 선언 타입 하나 조회. */
    Optional<TypeModel> findType(QualifiedName name);

    /** 파일별 파싱 결과(인코딩 증거 포함). */
    List<SourceFileRecord> files();

    /** 전체 불완전 여부. */
    Analyzed.Completeness completeness();

    /** 프로젝트 단위 구축 진단(충돌 등). */
    List<Diagnostic> diagnostics();
}
