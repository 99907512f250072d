/*
 * Immutable result of parsing one source file: package, imports, types, per-method bodies, the
 * source level it was parsed at, a rewritten flag and diagnostics. The compact constructor rejects
 * nulls and stores unmodifiable copies of every collection, so callers can keep changing their own
 * lists and map afterwards without affecting the record.
 */
package tgen.spi;

import java.util.List;
import java.util.Map;

import tgen.domain.body.MethodBody;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.framework.SourceLevel;

/**
 * 소스 파일 하나의 파싱 결과 컨테이너 — 타입·본문을 담는다.
 *
 * @param packageName 패키지(기본 패키지면 빈 문자열)
 * @param imports 임포트
 * @param types 타입
 * @param bodies 메서드별 본문. 선언만이면 빈 맵
 * @param parsedAt 파싱한 소스 레벨
 * @param rewritten 재작성되었는가
 * @param diagnostics 진단
 */
public record ParsedUnit(
        String packageName,
        List<ImportDecl> imports,
        List<TypeModel> types,
        Map<MethodRef, MethodBody> bodies,
        SourceLevel parsedAt,
        boolean rewritten,
        List<Diagnostic> diagnostics) {

    public ParsedUnit {
        if (packageName == null)
            throw new IllegalArgumentException("packageName 은 null 일 수 없다(기본 패키지면 \"\")");
        if (imports == null) throw new IllegalArgumentException("imports 는 null 일 수 없다(없으면 빈 목록)");
        // Null elements are rejected explicitly here to give an IllegalArgumentException with a
        // message; List.copyOf below would otherwise throw NullPointerException.
        for (ImportDecl i : imports)
            if (i == null) throw new IllegalArgumentException("imports 에 null 원소가 있다");
        if (types == null) throw new IllegalArgumentException("types 는 null 일 수 없다(없으면 빈 목록)");
        for (TypeModel t : types)
            if (t == null) throw new IllegalArgumentException("types 에 null 원소가 있다");
        if (bodies == null) throw new IllegalArgumentException("bodies 는 null 일 수 없다(선언만이면 빈 맵)");
        if (parsedAt == null) throw new IllegalArgumentException("parsedAt 은 null 일 수 없다");
        if (diagnostics == null) throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        for (Diagnostic d : diagnostics)
            if (d == null) throw new IllegalArgumentException("diagnostics 에 null 원소가 있다");
        imports = List.copyOf(imports);
        types = List.copyOf(types);
        // bodies has no element loop, so a null key or value in the map surfaces as a
        // NullPointerException from Map.copyOf rather than an IllegalArgumentException.
        bodies = Map.copyOf(bodies);
        diagnostics = List.copyOf(diagnostics);
    }
}
