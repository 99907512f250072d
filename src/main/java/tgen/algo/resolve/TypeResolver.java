/*
 * Turns a type name as written in source into a TypeRef plus diagnostics, using everything a
 * ResolutionContext supplies: type parameters in scope, the declaring type, imports, the current
 * package, and the source and classpath indexes. resolve trims the name and dispatches it. A
 * dotted name first tries every package/type split of the full name, then falls back to resolving
 * its first segment as a simple name and walking member types. A simple name goes through type
 * variables, nested types of enclosing types and their supertypes, single-type imports, the same
 * package, on-demand imports and java.lang, in that order. Uncertainty signals gathered along the
 * way decide between TYPE_NOT_FOUND and TYPE_UNRESOLVED_PARTIAL_CLASSPATH, and whether a confirmed
 * hit is marked INFERRED. The only field is the fixed promotion flag; per-call search state lives
 * in a fresh NestedSearch.
 */
package tgen.algo.resolve;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeRef;
import tgen.domain.code.TypeVariableRef;
import tgen.domain.code.UnresolvedTypeRef;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;

/**
 * 이름 → {@link TypeRef} 변환기. 단계별 해석 알고리즘을 구현한다.
 *
 * <p>불변식:
 * <ul>
 *   <li>결정성 — 같은 입력은 같은 결과. 여러 후보가 나오는 경우 명시적으로 정렬한다
 *       (예: 와일드카드 다중 후보는 FQCN 오름차순).</li>
 *   <li>실패도 값 — 해석 실패는 예외 대신 {@link UnresolvedTypeRef} + 진단으로 표현한다.</li>
 * </ul>
 *
 * <p>{@link Analyzed.Completeness#COMPLETE} 색인에서 어떤 불확실성도 없이 못 찾은 타입만
 * {@link ReasonCodes#TYPE_NOT_FOUND} 로 단정한다. 그 밖에는 {@link ReasonCodes#TYPE_UNRESOLVED_PARTIAL_CLASSPATH}
 * 로 미해석을 표면화하고 후보를 보존한다 — 후보 1개의 결정적 단일화는 옵션
 * ({@link #TypeResolver(boolean)}{@code (true)})에서만 켠다.
 */
public final class TypeResolver {

    /**
     * 미해석 후보가 정확히 1개일 때 그것으로 단일화 결정할지 여부.
     *
     * <p>기본값은 {@code false} — 1개도 잔존 후보로 반환하고
     * {@link ReasonCodes#TYPE_UNRESOLVED_PARTIAL_CLASSPATH}(WARN)를 단다. {@code true} 면 후보 1개에
     * 한해 그 1개를 지목하며 {@link ReasonCodes#TYPE_UNRESOLVED_PARTIAL_CLASSPATH}를
     * INFO 로 단다(소비자가 이 도출을 구분할 수 있도록).
     */
    private final boolean promoteSingleCandidate;

    /** 기본 정책({@link #promoteSingleCandidate} {@code false})으로 생성한다. */
    public TypeResolver() {
        // Delegates so the default policy is decided in one constructor only.
        this(false);
    }

    /**
     * @param promoteSingleCandidate 미해석 후보가 정확히 1개일 때 결정적 단일화를 켤지 여부
     *     ({@code true} = 옵션 켬, INFO 신호). 기본 {@code false}.
     */
    public TypeResolver(boolean promoteSingleCandidate) {
        // Fixed for the instance's lifetime; it only affects the last fallback of resolveSimple,
        // never the dotted member walk.
        this.promoteSingleCandidate = promoteSingleCandidate;
    }

    /** {@code asWritten} 을 {@link ResolutionContext} 기준으로 해석한다. */
    public ResolvedType resolve(String asWritten, ResolutionContext ctx) {
        // A blank or whitespace-only name is a caller error and throws, unlike lookup failures,
        // which come back as UnresolvedTypeRef values.
        if (asWritten == null || asWritten.trim().isEmpty()) {
            throw new IllegalArgumentException("asWritten 은 비어 있을 수 없다");
        }
        if (ctx == null) {
            throw new IllegalArgumentException("ctx 는 null 일 수 없다");
        }
        // The trimmed text is also what the simple path records as the written form.
        String name = asWritten.trim();
        if (name.indexOf('.') >= 0) {
            return resolveDotted(name, ctx);
        }
        // The name is passed twice: once as the lookup key, once as the text recorded on the
        // resulting ref.
        return resolveSimple(name, name, ctx);
    }

    // ---------------------------------------------------------------------
    // dotted: FQCN 시도 → (outer.inner 의 outer 부분) 단순 이름 경로 → inner 이동(nested member)
    // ---------------------------------------------------------------------

    private ResolvedType resolveDotted(String name, ResolutionContext ctx) {
        // 1) 이름 전체가 FQCN 인지 시도 (가장 긴 패키지 접두사부터)
        ResolvedType fq = tryFullyQualified(name, ctx);
        if (fq != null) {
            return fq;
        }
        // 2) 첫 조각을 단순-이름 규칙으로 해석한 뒤, 나머지를 nested member 로 진입한다.
        //    예: Map.Entry → Map 을 먼저 해석한 뒤 Entry 로 이동
        String[] segs = name.split("\\.");
        // The head goes through all simple-name steps, e.g. "Map.Entry" with import java.util.Map
        // gives head java.util.Map.
        ResolvedType head = resolveSimple(segs[0], segs[0], ctx);
        // A head that is a TypeVariableRef (e.g. "T.X" with T in scope) or unresolved ends here
        // with no candidates. The returned list carries the head's own diagnostics, while the new
        // reason is attached to the ref.
        if (!(head.ref() instanceof ClassTypeRef headCls)) {
            Diagnostic why = ResolveSupport.diag(
                    Severity.WARN, ReasonCodes.TYPE_NOT_FOUND,
                    "점이 든 이름의 첫 조각을 확정하지 못했다: " + name, name);
            return new ResolvedType(new UnresolvedTypeRef(name, List.of(), why), head.diagnostics());
        }
        QualifiedName qn = headCls.name();
        // Each further segment is appended to the simple names under the same package, e.g.
        // java.util + [Map] then + Entry gives java.util + [Map, Entry], and is looked up before
        // moving on.
        for (int i = 1; i < segs.length; i++) {
            List<String> names = new ArrayList<>(qn.simpleNames());
            names.add(segs[i]);
            QualifiedName next = new QualifiedName(qn.packageName(), names);
            Outcome<TypeModel> look = ResolveSupport.lookup(ctx.sources(), ctx.classpath(), next);
            // The first failing segment stops the walk. Candidates are kept only when that lookup
            // was Unresolved rather than plainly absent.
            if (!(look instanceof Outcome.Ok)) {
                Diagnostic why = whyFromLookup(look, next, ctx, name);
                return new ResolvedType(new UnresolvedTypeRef(name, candidatesFor(look, next), why), List.of(why));
            }
            qn = next;
        }
        // The origin comes from the head, not from the inner lookups, so an INFERRED head keeps
        // the whole result INFERRED.
        return new ResolvedType(new ClassTypeRef(qn, List.of(), name, headCls.resolvedBy()), List.of());
    }

    /** {@code names[0..k]} 를 패키지로, {@code names[k..]} 를 타입 nested 로 두는 모든 분리를 가장 긴 패키지부터 시도한다. */
    private ResolvedType tryFullyQualified(String name, ResolutionContext ctx) {
        String[] segs = name.split("\\.");
        // For "a.b.C.D" the splits are tried as (a.b.C)[D], (a.b)[C,D], (a)[b,C,D] and then
        // ()[a,b,C,D]. The longest package goes first, and pkgCount 0 yields the empty package.
        for (int pkgCount = segs.length - 1; pkgCount >= 0; pkgCount--) {
            StringBuilder pkg = new StringBuilder();
            for (int i = 0; i < pkgCount; i++) {
                if (i > 0) {
                    pkg.append('.');
                }
                pkg.append(segs[i]);
            }
            List<String> typeNames = new ArrayList<>();
            for (int i = pkgCount; i < segs.length; i++) {
                typeNames.add(segs[i]);
            }
            QualifiedName qn = new QualifiedName(pkg.toString(), typeNames);
            Outcome<TypeModel> look = ResolveSupport.lookup(ctx.sources(), ctx.classpath(), qn);
            // The first Ok wins. Unresolved and absent outcomes just move on to the next split, so
            // this path never produces diagnostics.
            if (look instanceof Outcome.Ok<TypeModel> ok) {
                // FQCN 경로에서는 곧장 등재 여부만 확인 — 바이트코드면 BYTECODE, 아니면 SOURCE.
                Origin origin = ok.value().origin() == Origin.BYTECODE ? Origin.BYTECODE : Origin.SOURCE;
                return new ResolvedType(new ClassTypeRef(qn, List.of(), name, origin), List.of());
            }
        }
        // Null tells resolveDotted to fall back to the head-and-walk path.
        return null;
    }

    // ---------------------------------------------------------------------
    // simple: 6 단계 + nested-in-supertype 확장
    // ---------------------------------------------------------------------

    private ResolvedType resolveSimple(String simple, String asWritten, ResolutionContext ctx) {
        // 1) 타입 변수
        if (ctx.typeParamsInScope().contains(simple)) {
            // A type parameter shadows every later step, including a nested type with the same
            // simple name. No bounds are attached.
            return new ResolvedType(new TypeVariableRef(simple, List.of()), List.of());
        }
        // 2) 중첩(enclosing + supertype) — 가장 가까운 선언을 우선. 미해석 상위 타입을 본 여부도 추적한다.
        NestedSearch nested = findNested(simple, ctx);
        // A nested hit returns with no diagnostics, even if unresolved supertypes were seen while
        // searching.
        if (nested.found != null) {
            return new ResolvedType(
                    new ClassTypeRef(nested.found, List.of(), asWritten, nested.origin),
                    List.of());
        }
        // An unresolved supertype could hide an inherited nested type that would shadow any later
        // match, so every later hit passes this flag to confirm.
        boolean step2Unknown = nested.sawUnresolvedSupertype;
        // 3) 단일 타입 import
        for (ImportDecl imp : ctx.imports()) {
            // Only the last segment is compared: import java.util.Map matches "Map". Static and
            // on-demand imports are handled elsewhere or ignored.
            if (imp.isStatic() || imp.onDemand()) {
                continue;
            }
            if (lastSegment(imp.name()).equals(simple)) {
                // The import is split into package and member types by an index lookup when one
                // succeeds, otherwise trusted as written; it always gets origin SOURCE.
                ResolvedType imported = tryFullyQualified(imp.name(), ctx);
                QualifiedName importQn = imported != null && imported.ref() instanceof ClassTypeRef importedCls
                        ? importedCls.name() : singleTypeImportQn(imp.name());
                return confirm(importQn, Origin.SOURCE, asWritten, step2Unknown);
            }
        }
        // 4) 같은 패키지
        QualifiedName samePkg = new QualifiedName(ctx.currentPackage(), List.of(simple));
        // Sources are checked before the classpath, so a source type of the same name wins with
        // origin SOURCE.
        if (ctx.sources().sourceTypes().containsKey(samePkg)) {
            return confirm(samePkg, Origin.SOURCE, asWritten, step2Unknown);
        }
        Outcome<TypeModel> samePkgCp = ctx.classpath().find(samePkg);
        if (samePkgCp instanceof Outcome.Ok) {
            return confirm(samePkg, Origin.BYTECODE, asWritten, step2Unknown);
        }
        // 같은 패키지 조회가 미해석이면 뒤에서 NOT_FOUND 로 단정하지 않는다.
        boolean samePkgUnknown = samePkgCp instanceof Outcome.Unresolved;
        // 5) on-demand import 후보 모음(1개면 결정, ≥2개면 Unresolved(TYPE_AMBIGUOUS))
        List<QualifiedName> wildcardHits = new ArrayList<>();
        // Becomes BYTECODE once any classpath hit is seen; it only matters when exactly one hit
        // remains.
        Origin wildcardOrigin = Origin.SOURCE;
        // 와일드카드 임포트 중 조회가 미해석으로 끝난 후보. 최종 폴백 후보로 쓴다.
        List<QualifiedName> partialCandidates = new ArrayList<>();
        // The import name is used as the package part, e.g. import java.util.* and "List" give
        // java.util.List.
        for (ImportDecl imp : ctx.imports()) {
            if (imp.isStatic() || !imp.onDemand()) {
                continue;
            }
            QualifiedName qn = new QualifiedName(imp.name(), List.of(simple));
            // A source hit skips the classpath lookup for that import.
            if (ctx.sources().sourceTypes().containsKey(qn)) {
                wildcardHits.add(qn);
                continue;
            }
            Outcome<TypeModel> cp = ctx.classpath().find(qn);
            // A definite not-found from the classpath adds nothing to either list.
            if (cp instanceof Outcome.Ok) {
                wildcardHits.add(qn);
                wildcardOrigin = Origin.BYTECODE;
            } else if (cp instanceof Outcome.Unresolved) {
                partialCandidates.add(qn);
            }
        }
        // A single hit is confirmed even when other on-demand imports had unresolved lookups.
        if (wildcardHits.size() == 1) {
            return confirm(wildcardHits.get(0), wildcardOrigin, asWritten, step2Unknown);
        }
        if (wildcardHits.size() > 1) {
            // Sorting by source name makes the candidate order and message independent of import
            // order, e.g. java.awt.List before java.util.List.
            wildcardHits.sort(Comparator.comparing(QualifiedName::sourceName));
            Diagnostic why = ResolveSupport.diag(Severity.WARN, ReasonCodes.TYPE_AMBIGUOUS,
                    "후보가 여럿이라 이름을 확정할 수 없다: " + asWritten + " → " + sourceNames(wildcardHits), asWritten);
            return new ResolvedType(new UnresolvedTypeRef(asWritten, wildcardHits, why), List.of(why));
        }
        // 6) 암묵적 java.lang.* (사실상 임포트 안 해도 되는 타입)
        QualifiedName javaLang = new QualifiedName("java.lang", List.of(simple));
        // Checked only on the classpath and only after on-demand imports, so any import hit wins
        // over a java.lang type of the same name.
        if (ctx.classpath().find(javaLang) instanceof Outcome.Ok) {
            return confirm(javaLang, Origin.BYTECODE, asWritten, step2Unknown);
        }

        // 완전한 색인이고 어떤 미해석 신호도 없을 때만 NOT_FOUND 로 단정한다.
        boolean indexComplete = ctx.classpath().coverage() == Analyzed.Completeness.COMPLETE;
        // All four must hold. For example, a COMPLETE index with one on-demand lookup that came
        // back Unresolved still goes to the partial-classpath path.
        if (indexComplete && partialCandidates.isEmpty() && !step2Unknown && !samePkgUnknown) {
            Diagnostic why = ResolveSupport.diag(Severity.WARN, ReasonCodes.TYPE_NOT_FOUND,
                    "완전한 색인에서도 타입을 찾지 못했다(소스가 컴파일되지 않는 상태일 수 있다): " + asWritten, asWritten);
            return new ResolvedType(new UnresolvedTypeRef(asWritten, List.of(), why), List.of(why));
        }
        // 그 밖에는 미해석으로 남기고 후보를 보존한다.
        partialCandidates.sort(Comparator.comparing(QualifiedName::sourceName));
        // Promotion needs exactly one candidate; zero or two or more fall through to the WARN
        // result.
        if (promoteSingleCandidate && partialCandidates.size() == 1) {
            QualifiedName only = partialCandidates.get(0);
            Diagnostic info = ResolveSupport.diag(Severity.INFO,
                    ReasonCodes.TYPE_UNRESOLVED_PARTIAL_CLASSPATH,
                    "불완전 색인에서 후보 1개를 확정한다(옵션 켜짐): " + asWritten + " → " + only.sourceName(),
                    asWritten);
            return new ResolvedType(new ClassTypeRef(only, List.of(), asWritten, Origin.INFERRED), List.of(info));
        }
        Diagnostic why = ResolveSupport.diag(Severity.WARN, ReasonCodes.TYPE_UNRESOLVED_PARTIAL_CLASSPATH,
                "색인이 불완전해 타입을 확정하지 못했다(후보를 보존): " + asWritten, asWritten);
        return new ResolvedType(new UnresolvedTypeRef(asWritten, partialCandidates, why), List.of(why));
    }

    /** 확정된 후보의 산출 헬퍼 — 미해석 상위 타입을 본 경우 INFERRED 로 두고 한 건의 INFO 진단을 덧붙인다. */
    private ResolvedType confirm(QualifiedName qn, Origin baseOrigin, String asWritten, boolean step2Unknown) {
        // The unknown-supertype flag overrides baseOrigin with INFERRED, so consumers can tell
        // that the hit was not fully proven.
        if (step2Unknown) {
            Diagnostic info = ResolveSupport.diag(
                    Severity.INFO, ReasonCodes.TYPE_RESOLVED_WITH_UNKNOWN_SUPERTYPE,
                    "상위 타입이 미해석인 상태에서 확정했다(상속 중첩 타입이 가릴 가능성은 매우 낮다): " + asWritten + " → " + qn.sourceName(),
                    asWritten);
            return new ResolvedType(new ClassTypeRef(qn, List.of(), asWritten, Origin.INFERRED), List.of(info));
        }
        return new ResolvedType(new ClassTypeRef(qn, List.of(), asWritten, baseOrigin), List.of());
    }

    /**
     * With a null declaringType the enclosing list is empty and an empty result comes back,
     * letting resolveSimple continue to imports.
     */
    private NestedSearch findNested(String simple, ResolutionContext ctx) {
        NestedSearch result = new NestedSearch();
        // 현재 타입(가장 안쪽)부터 outer 체인을 따라 바깥 타입들을 모은다. 외곽 타입들도 같은 단순 이름
        // 스코프를 공유하므로 차례로 검사한다. 순환은 walked 로 끊는다.
        List<QualifiedName> enclosing = new ArrayList<>();
        QualifiedName t = ctx.declaringType();
        Set<QualifiedName> walked = new LinkedHashSet<>();
        // walked.add returns false on a repeated type, which ends cyclic outer links. A type whose
        // lookup fails is still searched, but ends the chain.
        while (t != null && walked.add(t)) {
            enclosing.add(t);
            Outcome<TypeModel> look = ResolveSupport.lookup(ctx.sources(), ctx.classpath(), t);
            if (look instanceof Outcome.Ok<TypeModel> ok) {
                t = ok.value().outer().orElse(null);
            } else {
                t = null;
            }
        }
        // Innermost first, so the closest declaration wins. The unresolved-supertype flag
        // accumulates across every enclosing type searched before a hit.
        for (QualifiedName enc : enclosing) {
            searchTypeAndSupertypes(enc, simple, ctx, result);
            if (result.found != null) {
                return result;
            }
        }
        return result;
    }

    /**
     * Breadth-first, so a nested type on a nearer supertype is found before one on a farther
     * ancestor.
     */
    private void searchTypeAndSupertypes(QualifiedName start, String simple,
            ResolutionContext ctx, NestedSearch result) {
        // 시작 타입 자신 + 그 슈퍼클래스/인터페이스 그래프를 너비 우선으로 거슬러 올라간다. visited 로
        // 사이클/중복 visit 을 막고(결정성 보장도 함께), 시작 타입의 자기 nestedTypes 를 가장 먼저 본다.
        Set<QualifiedName> visited = new LinkedHashSet<>();
        Deque<QualifiedName> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty()) {
            QualifiedName cur = queue.poll();
            // Diamond-shaped interface graphs enqueue the same type more than once; this skip
            // handles that.
            if (!visited.add(cur)) {
                continue;
            }
            Outcome<TypeModel> look = ResolveSupport.lookup(ctx.sources(), ctx.classpath(), cur);
            if (look instanceof Outcome.Ok<TypeModel> ok) {
                TypeModel model = ok.value();
                // Only the last simple name is compared. The first match in the model's
                // nestedTypes order is taken.
                for (QualifiedName nestedName : model.nestedTypes()) {
                    if (lastSimple(nestedName).equals(simple)) {
                        result.found = nestedName;
                        result.origin = model.origin() == Origin.BYTECODE ? Origin.BYTECODE : Origin.SOURCE;
                        return;
                    }
                }
                // Only ClassTypeRef supertypes are followed and UnresolvedTypeRef ones are
                // flagged; other TypeRef kinds are ignored.
                model.superclass().ifPresent(ref -> {
                    if (ref instanceof ClassTypeRef cls) {
                        queue.add(cls.name());
                    } else if (ref instanceof UnresolvedTypeRef) {
                        result.sawUnresolvedSupertype = true;
                    }
                });
                for (TypeRef ifc : model.interfaces()) {
                    if (ifc instanceof ClassTypeRef cls) {
                        queue.add(cls.name());
                    } else if (ifc instanceof UnresolvedTypeRef) {
                        result.sawUnresolvedSupertype = true;
                    }
                }
            } else if (!cur.equals(start)) {
                // 상위 타입 체인의 타입을 색인에서 조회하지 못함 — 미해석 상위로 기록한다.
                result.sawUnresolvedSupertype = true;
            }
        }
    }

    /**
     * 중첩 이동 단계에서 실패한 lookup 을 사용자-가시 진단으로 끌어올린다.
     *
     * <p>lookup 이 미해석이 아니고 색인이 완전하면 NOT_FOUND, 그 밖에는 색인 불완전으로 확정하지
     * 못한 것으로 보고한다.
     */
    private Diagnostic whyFromLookup(Outcome<TypeModel> look, QualifiedName qn, ResolutionContext ctx, String asWritten) {
        // NOT_FOUND requires both a COMPLETE index and a lookup that was not Unresolved; anything
        // else is reported as a partial classpath.
        if (look instanceof Outcome.Unresolved || ctx.classpath().coverage() != Analyzed.Completeness.COMPLETE) {
            return ResolveSupport.diag(Severity.WARN, ReasonCodes.TYPE_UNRESOLVED_PARTIAL_CLASSPATH,
                    "중첩 이동 중 타입을 확정하지 못했다(색인 불완전): " + asWritten + " @ " + qn.sourceName(), asWritten);
        }
        return ResolveSupport.diag(Severity.WARN, ReasonCodes.TYPE_NOT_FOUND,
                "중첩 이동 중 타입을 찾지 못했다: " + asWritten + " @ " + qn.sourceName(), asWritten);
    }

    /**
     * Only an Unresolved lookup keeps the failed name as a candidate, e.g. java.util + [Map, Foo];
     * a definite absence gives none.
     */
    private List<QualifiedName> candidatesFor(Outcome<TypeModel> look, QualifiedName qn) {
        if (look instanceof Outcome.Unresolved) {
            return List.of(qn);
        }
        return List.of();
    }

    /**
     * Produces a comma-separated list for diagnostic messages, in the list's current order.
     */
    private static String sourceNames(List<QualifiedName> names) {
        List<String> s = new ArrayList<>();
        for (QualifiedName n : names) {
            s.add(n.sourceName());
        }
        return String.join(", ", s);
    }

    /**
     * "java.util.Map" gives "Map"; a name without a dot is returned whole.
     */
    private static String lastSegment(String dotted) {
        int i = dotted.lastIndexOf('.');
        return i < 0 ? dotted : dotted.substring(i + 1);
    }

    /**
     * An empty simpleNames list would make get throw IndexOutOfBoundsException.
     */
    private static String lastSimple(QualifiedName qn) {
        List<String> s = qn.simpleNames();
        return s.get(s.size() - 1);
    }

    /** 단일 타입 임포트({@code a.b.c.D}) → QualifiedName. 단순 이름만 있으면 패키지 없는 최상위 타입으로 간주한다. */
    private static QualifiedName singleTypeImportQn(String name) {
        // "a.b.c.D" gives package a.b.c with [D]; an import of a member type such as
        // java.util.Map.Entry likewise gives package java.util.Map with [Entry].
        int i = name.lastIndexOf('.');
        if (i < 0) {
            return new QualifiedName("", List.of(name));
        }
        return new QualifiedName(name.substring(0, i), List.of(name.substring(i + 1)));
    }

    /** findNested 의 결과로 찾은 타입과 그 origin 을 함께 운반하기 위한 가벼운 가변 슬롯. */
    private static final class NestedSearch {
        /**
         * Stays null when no enclosing type or supertype declares the name.
         */
        private QualifiedName found;
        /**
         * Read only when found is set, and overwritten at the same time.
         */
        private Origin origin = Origin.SOURCE;
        /** 미해석 상위 타입({@link UnresolvedTypeRef} 또는 조회 실패)을 본 적이 있는지 여부. */
        private boolean sawUnresolvedSupertype;
    }
}
