/*
 * Bundles what one top-level type needs: a header marker, the package name, the import list and
 * the type declaration. Construction rejects nulls and null imports, but accepts an empty package
 * name and an empty import list. It then freezes the imports.
 */
package tgen.domain.output;

import java.util.List;

import tgen.domain.code.ImportDecl;

/**
 * 코드 유닛 = 최상위 타입 선언 1개에 대한 렌더 입력.
 *
 * @param marker      파일 머리 마커 (non-null)
 * @param packageName 패키지 이름 (non-null; 기본 패키지면 빈 문자열 {@code ""})
 * @param imports     import 선언 목록 (non-null, 빈 리스트 허용, 원소 non-null)
 * @param type        최상위 타입 선언 (non-null)
 */
public record CodeUnit(MarkerLine marker, String packageName,
                       List<ImportDecl> imports, TypeDecl type) {

    public CodeUnit {
        if (marker == null) {
            throw new IllegalArgumentException("marker 는 null 일 수 없다");
        }
        // packageName 은 null 만 금지한다 — 기본 패키지(빈 문자열)는 정상 허용.
        if (packageName == null) {
            throw new IllegalArgumentException("packageName 은 null 일 수 없다(기본 패키지면 빈 문자열)");
        }
        if (imports == null) {
            throw new IllegalArgumentException("imports 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (ImportDecl i : imports) {
            if (i == null) {
                throw new IllegalArgumentException("imports 에 null 원소가 있다");
            }
        }
        // The type check comes after the import loop, so a null import is reported before a
        // missing type.
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        // Only imports is copied; the other components are stored as passed.
        imports = List.copyOf(imports);
    }
}
