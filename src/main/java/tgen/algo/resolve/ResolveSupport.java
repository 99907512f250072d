/*
 * Shared helpers for the resolve package: a type lookup that prefers project sources over the
 * classpath index, and a factory for diagnostics that have no real source position.
 */
package tgen.algo.resolve;

import java.util.List;

import tgen.domain.code.ProjectModel;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.spi.ClasspathIndex;

/** algo.resolve 공통 보조 — 소스 우선 조회와 진단 빌더. */
final class ResolveSupport {

    private ResolveSupport() {}

    /** FQCN 을 소스 모델에서 먼저 찾고, 없으면 클래스패스 색인에서 찾는다. */
    static Outcome<TypeModel> lookup(ProjectModel sources, ClasspathIndex classpath, QualifiedName fqcn) {
        if (sources == null) throw new IllegalArgumentException("sources 는 null 일 수 없다");
        if (classpath == null) throw new IllegalArgumentException("classpath 는 null 일 수 없다");
        if (fqcn == null) throw new IllegalArgumentException("fqcn 은 null 일 수 없다");
        // Sources win. When a name exists both in sources and on the classpath, the source model
        // is returned and the classpath is never queried. Any classpath outcome, including
        // not-found, is passed back unchanged.
        TypeModel fromSource = sources.sourceTypes().get(fqcn);
        if (fromSource != null) return new Outcome.Ok<>(fromSource);
        return classpath.find(fqcn);
    }

    /** 근거 위치 없는 진단 빌더 — INFERRED 위치로 명시한다. */
    static Diagnostic diag(Severity severity, ReasonCode reason, String message, String subject) {
        // A null subject is stored as an empty string, so every diagnostic built here carries a
        // non-null subject.
        return new Diagnostic(severity, reason, message,
                new SourceLocation("", 0, 0, Origin.INFERRED), subject == null ? "" : subject, List.of());
    }
}
