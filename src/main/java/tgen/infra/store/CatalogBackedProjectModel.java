/*
 * Presents a TypeCatalog through the ProjectModel interface, answering type queries by asking the
 * catalog on every call, while the file list and diagnostics are fixed when the model is built.
 * sourceTypes and findType both turn catalog Outcomes into plain maps or Optionals, silently
 * dropping anything that is not Ok, and completeness comes straight from the catalog's own
 * source-type result.
 */
package tgen.infra.store;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.code.ProjectModel;
import tgen.domain.code.SourceFileRecord;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.spi.TypeCatalog;

/**
 * {@link TypeCatalog} 에 위임하는 {@link ProjectModel} 구현.
 *
 * <p>store 카탈로그를 in-memory 도메인 모델과 동등한 인터페이스로 노출한다.
 *
 * <p>이 모델의 TypeModel 인스턴스는 카탈로그 조회 결과라서 in-memory 빌드 시의
 * 객체 참조 그래프와 같지 않다. 정체성 및 비교는 FQN({@link QualifiedName})
 * 기준을 사용해야 한다.
 */
public final class CatalogBackedProjectModel implements ProjectModel {

    private final TypeCatalog catalog;
    private final List<SourceFileRecord> files;
    private final List<Diagnostic> diagnostics;

    /**
     * @param catalog     store 카탈로그 (tgen.spi.TypeCatalog)
     * @param files       소스 파일 목록
     * @param diagnostics 빌드 진단
     */
    public CatalogBackedProjectModel(TypeCatalog catalog, List<SourceFileRecord> files,
                                     List<Diagnostic> diagnostics) {
        if (catalog == null) {
            throw new IllegalArgumentException("catalog 는 null 일 수 없다");
        }
        if (files == null) {
            throw new IllegalArgumentException("files 는 null 일 수 없다(없으면 빈 목록)");
        }
        if (diagnostics == null) {
            throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        }
        this.catalog = catalog;
        // List.copyOf takes unmodifiable snapshots, so later changes to the caller's lists are not
        // seen, and a null element throws.
        this.files = List.copyOf(files);
        this.diagnostics = List.copyOf(diagnostics);
    }

    @Override
    public Map<QualifiedName, TypeModel> sourceTypes() {
        // 카탈로그의 원천 타입 이름마다 fqn 으로 다시 질의해
        // Ok 인 결과만 Map<QualifiedName, TypeModel> 로 모은다.
        Map<QualifiedName, TypeModel> out = new LinkedHashMap<>();
        // Names whose lookup is not Ok are dropped, so the map can have fewer entries than the
        // catalog's name list; LinkedHashMap keeps the catalog's order.
        for (QualifiedName name : catalog.sourceTypes().value()) {
            Outcome<TypeModel> found = catalog.findType(name);
            if (found instanceof Outcome.Ok<TypeModel> ok) {
                out.put(name, ok.value());
            }
        }
        return Collections.unmodifiableMap(out);
    }

    @Override
    public Optional<TypeModel> findType(QualifiedName name) {
        // A null name throws here rather than being passed on to the catalog.
        if (name == null) {
            throw new IllegalArgumentException("name 은 null 일 수 없다");
        }
        Outcome<TypeModel> found = catalog.findType(name);
        // Any non-Ok outcome, whatever its reason, becomes an empty Optional.
        return (found instanceof Outcome.Ok<TypeModel> ok)
                ? Optional.of(ok.value())
                : Optional.empty();
    }

    @Override
    public List<SourceFileRecord> files() {
        return files;
    }

    @Override
    public Analyzed.Completeness completeness() {
        // Taken from a fresh sourceTypes call, so it reflects the catalog at call time, not at the
        // moment an earlier sourceTypes() map was built.
        return catalog.sourceTypes().completeness();
    }

    @Override
    public List<Diagnostic> diagnostics() {
        return diagnostics;
    }
}
