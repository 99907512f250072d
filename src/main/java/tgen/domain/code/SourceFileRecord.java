/*
 * Immutable parse result for one file: its path, the charset used and the evidence for it, its
 * package, its imports, the source level it was parsed at, how far parsing got, the qualified
 * names of the types it declared, and its diagnostics. The compact constructor refuses null in
 * every component and inside every list. It also requires at least one diagnostic when the status
 * is SKIPPED.
 */
package tgen.domain.code;

import java.nio.charset.Charset;
import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.QualifiedName;
import tgen.domain.framework.SourceLevel;

public record SourceFileRecord(
        String relativePath,
        Charset charset,
        CharsetEvidence evidence,
        String packageName,
        List<ImportDecl> imports,
        SourceLevel parsedLevel,
        ParseStatus status,
        List<QualifiedName> types,
        List<Diagnostic> diagnostics
) {
    public SourceFileRecord {
        // Both null and the empty string are refused; the path is also repeated in the SKIPPED
        // error message below.
        if (relativePath == null || relativePath.isEmpty()) throw new IllegalArgumentException("relativePath 는 null·빈 문자열일 수 없다");
        if (charset == null) throw new IllegalArgumentException("charset 은 null 일 수 없다");
        if (evidence == null) throw new IllegalArgumentException("evidence 는 null 일 수 없다");
        // An empty string is accepted here; only null is refused.
        if (packageName == null) throw new IllegalArgumentException("packageName 은 null 일 수 없다(기본 패키지면 \"\")");
        if (imports == null) throw new IllegalArgumentException("imports 는 null 일 수 없다(없으면 빈 목록)");
        for (ImportDecl i : imports) {
            if (i == null) throw new IllegalArgumentException("imports 에 null 원소가 있다");
        }
        if (parsedLevel == null) throw new IllegalArgumentException("parsedLevel 은 null 일 수 없다");
        if (status == null) throw new IllegalArgumentException("status 는 null 일 수 없다");
        if (types == null) throw new IllegalArgumentException("types 는 null 일 수 없다(없으면 빈 목록)");
        for (QualifiedName t : types) {
            if (t == null) throw new IllegalArgumentException("types 에 null 원소가 있다");
        }
        if (diagnostics == null) throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        for (Diagnostic d : diagnostics) {
            if (d == null) throw new IllegalArgumentException("diagnostics 에 null 원소가 있다");
        }
        // SKIPPED는 "진단과 함께 사라진 파일" — 진단 없이 사라지면 침묵 폐기다.
        if (status == ParseStatus.SKIPPED && diagnostics.isEmpty()) {
            throw new IllegalArgumentException("status==SKIPPED 이면 진단이 1건 이상이어야 한다(왜 건너뛰었는지 없이 조용히 빠질 수 없다): " + relativePath);
        }
        // Lists are copied only after every check passes, so a rejected record copies nothing and
        // an accepted one no longer shares the caller's lists.
        imports = List.copyOf(imports);
        types = List.copyOf(types);
        diagnostics = List.copyOf(diagnostics);
    }
}
