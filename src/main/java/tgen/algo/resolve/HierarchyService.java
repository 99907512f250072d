/*
 * Answers hierarchy and visibility questions on demand from two views, the source ProjectModel and
 * the ClasspathIndex, without building a hierarchy up front. concreteSubtypesOf scans only source
 * types for direct subclasses or implementors, and it tags the result as partial when the sources
 * are incomplete. findAccessibleConstructor and constantDeclarationSite resolve types through
 * ResolveSupport.lookup across both views; constantDeclarationSite walks supertypes breadth-first.
 * carryNonOk re-types failed lookups so their reasons reach the caller unchanged.
 */
package tgen.algo.resolve;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.FieldModel;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.MethodKind;
import tgen.domain.code.MethodModel;
import tgen.domain.code.Modifiers;
import tgen.domain.code.NestingKind;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.TypeKind;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeRef;
import tgen.domain.code.UnresolvedTypeRef;
import tgen.domain.code.Visibility;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.plan.InstantiationRules;
import tgen.spi.ClasspathIndex;

/**
 * 계층 서비스 {@code M-RES-HIER}.
 *
 * <p>클래스 계층·가시성을 필요할 때 푼다. 계층을 미리 구축하지 않고 질의 시점에 {@link ProjectModel}(소스)
 * 과 {@link ClasspathIndex}(바이트코드)로 타입을 찾는다.</p>
 *
 * <p>{@link #concreteSubtypesOf}는 소스 트리만 보며, 소스가 불완전하면 결과에 완전성 태그
 * ({@link Analyzed.Completeness})를 붙여 호출부가 전수 성질로 함부로 쓰지 못하게 한다.
 * {@link #constantDeclarationSite}는 소스와 클래스패스를 이어 상위 타입을 더듬는다.</p>
 */
public final class HierarchyService {

    /**
     * Both views are fixed at construction and only read; the service keeps no cache, so each
     * query scans them again.
     */
    private final ProjectModel sources;
    private final ClasspathIndex classpath;

    /**
     * @param sources   소스 계층 모델. null 금지.
     * @param classpath 바이트코드 인덱스. null 금지.
     */
    public HierarchyService(ProjectModel sources, ClasspathIndex classpath) {
        if (sources == null) throw new IllegalArgumentException("sources 는 null 일 수 없다");
        if (classpath == null) throw new IllegalArgumentException("classpath 는 null 일 수 없다");
        this.sources = sources;
        this.classpath = classpath;
    }

    /**
     * {@code type}의 구체 하위타입을 낸다. 소스 트리만 본다.
     *
     * <p>각 타입의 {@link TypeModel#superclass()}와 {@link TypeModel#interfaces()}만으로 "직접"
     * 상속/구현 여부를 확인한다(추이적 상속은 더듬지 않는다). 결과는 source name 정렬로 결정적이다.</p>
     *
     * @param type 분석 대상 슈퍼타입. null 금지.
     * @return 소스가 완전하면 complete 결과, 불완전하면 partial 결과와 그 사실을 알리는 INFO 진단
     */
    public Analyzed<List<QualifiedName>> concreteSubtypesOf(QualifiedName type) {
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        List<QualifiedName> found = new ArrayList<>();
        // Only non-abstract CLASS types whose superclass or interface list names type directly
        // qualify. A class that extends an intermediate subclass is not found; for example, C
        // extends B extends A yields only B for A.
        for (TypeModel candidate : sources.sourceTypes().values()) {
            if (candidate.kind() != TypeKind.CLASS) {
                continue;
            }
            if (candidate.modifiers().isAbstract()) {
                continue;
            }
            if (directlyExtendsOrImplements(candidate, type)) {
                found.add(candidate.name());
            }
        }
        // Sorting by source name makes the list deterministic, whatever order sourceTypes()
        // yields.
        found.sort(Comparator.comparing(QualifiedName::sourceName));
        List<QualifiedName> result = List.copyOf(found);
        // Only COMPLETE sources yield a complete result; any other completeness returns the same
        // list as partial, with an INFO MATCH_UNKNOWN diagnostic that names the level.
        if (sources.completeness() == Analyzed.Completeness.COMPLETE) {
            return Analyzed.complete(result);
        }
        Diagnostic gap = ResolveSupport.diag(
            Severity.INFO, ReasonCodes.MATCH_UNKNOWN,
            "하위 타입 탐색이 소스 완결성(" + sources.completeness() + ")에 제한되어 전수를 보장할 수 없다: "
                + type.sourceName(),
            type.sourceName());
        return Analyzed.partial(result, List.of(gap));
    }

    /**
     * {@code type}의 접근 가능한 생성자를 고른다.
     *
     * <p><b>고르는 기준(결정적)</b>: {@link #isAccessibleFrom} 기준으로 가시성이 통과한 생성자 중
     * <b>파라미터 개수가 가장 적은 것</b>(동률이면 먼저 나온 것). 접근 가능한 생성자가 없으면
     * {@link Outcome.NotFound}(추상 클래스·인터페이스·inner 클래스도 NotFound). 타입을 찾지 못하면 그 결과를
     * 그대로 옮긴다. 생성자를 하나도 선언하지 않은 클래스는 클래스와 같은 가시성의 암묵적 무인자 생성자(JLS 8.8.9)를 가진 것으로 본다.</p>
     *
     * @param type        대상 타입. null 금지.
     * @param fromPackage 호출 시점 패키지(가시성 판정용). null 금지({@code ""}=기본 패키지).
     */
    public Outcome<MethodModel> findAccessibleConstructor(QualifiedName type, String fromPackage) {
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (fromPackage == null) throw new IllegalArgumentException("fromPackage 는 null 일 수 없다(기본 패키지면 \"\")");
        // The type is looked up in sources and classpath, and the constructors declared on the
        // found model are considered, plus the implicit one below.
        Outcome<TypeModel> owner = ResolveSupport.lookup(sources, classpath, type);
        if (owner instanceof Outcome.Ok<TypeModel> ok) {
            TypeModel model = ok.value();
            // An abstract class or an interface cannot be made with new, nor can an inner class
            // without an enclosing instance: their constructors are left to the subclass strategy.
            if (!InstantiationRules.isConcreteInstantiable(model.modifiers().isAbstract(),
                    model.kind() == TypeKind.INTERFACE) || model.nesting() == NestingKind.INNER) {
                return new Outcome.NotFound<>("접근 가능한 생성자", List.of(type.sourceName()));
            }
            MethodModel best = null;
            for (MethodModel m : model.methods()) {
                if (m.kind() != MethodKind.CONSTRUCTOR) {
                    continue;
                }
                // Visibility is judged by the target type's package, and protected is treated like
                // package access.
                if (!isAccessibleFrom(m.modifiers().visibility(), type, fromPackage)) {
                    continue;
                }
                // Strict less-than keeps the earliest constructor on a tie, so the order of
                // methods() decides ties; for example, with (int) then (String) both accessible,
                // the (int) one wins.
                if (best == null || m.parameters().size() < best.parameters().size()) {
                    best = m;
                }
            }
            // A class that declares no constructor at all has the implicit no-argument one of
            // JLS 8.8.9, with the class's own visibility: the source parser records none, while a
            // class file carries the compiler's <init>. An enum's implicit constructor is private
            // and a record's is the canonical one, so only plain classes get it here.
            if (best == null && hasImplicitConstructor(model)
                && isAccessibleFrom(model.modifiers().visibility(), type, fromPackage)) {
                best = MethodModel.builder()
                    .ref(new MethodRef(type, "<init>", "()V", 0))
                    .kind(MethodKind.CONSTRUCTOR)
                    .modifiers(new Modifiers(model.modifiers().visibility(),
                        false, false, false, false, false, false, false))
                    .returnType(new PrimitiveTypeRef(PrimitiveKind.VOID))
                    .hasBody(true)
                    .location(model.location())
                    .build();
            }
            if (best != null) {
                return new Outcome.Ok<>(best);
            }
            return new Outcome.NotFound<>(
                "접근 가능한 생성자", List.of(type.sourceName()));
        }
        // A failed type lookup is re-typed with a what naming the constructor owner, and its
        // searched list or diagnostics are kept.
        return carryNonOk(owner, "생성자를 찾을 타입: " + type.sourceName());
    }

    /** 생성자를 하나도 선언하지 않은 보통 클래스인가 — 그러면 컴파일러의 암묵적 무인자 생성자(JLS 8.8.9)를 가진다. */
    static boolean hasImplicitConstructor(TypeModel model) {
        return model.kind() == TypeKind.CLASS
                && model.methods().stream().noneMatch(m -> m.kind() == MethodKind.CONSTRUCTOR);
    }

    /** {@code in} 의 파일에 쓰인 타입 이름을 {@link TypeResolver} 로 푼다(중첩, import, 같은 패키지, java.lang, 전체 이름). */
    public Optional<QualifiedName> resolveWritten(String written, QualifiedName in, List<ImportDecl> imports) {
        TypeRef ref = new TypeResolver().resolve(written,
                new ResolutionContext(in, List.of(), in.packageName(), imports, sources, classpath)).ref();
        return ref instanceof ClassTypeRef c ? Optional.of(c.name()) : Optional.empty();
    }

    /**
     * {@code owner} 기준으로 {@code fieldName}이 실제 선언된 위치를 찾는다. 자기 타입부터 상위 타입 순으로
     * 너비 우선 탐색하므로 가까운 선언이 이긴다.
     *
     * @param owner     탐색 시작 타입
     * @param fieldName 상수 필드명(비어 있는 이름 금지)
     * @return 상수 선언 위치. 미해석 상위 타입이 있어 확정할 수 없으면 {@link Outcome.Unresolved},
     *         어디서도 못 찾으면 탐색한 타입들을 {@code searched}에 남긴 {@link Outcome.NotFound}.
     */
    public Outcome<FieldSite> constantDeclarationSite(QualifiedName owner, String fieldName) {
        if (owner == null) throw new IllegalArgumentException("owner 는 null 일 수 없다");
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("fieldName 은 비어 있을 수 없다");
        }
        // visited lets each type be examined once even when two inheritance paths reach it;
        // searched records names in visit order for the NotFound report.
        Set<QualifiedName> visited = new LinkedHashSet<>();
        Deque<QualifiedName> queue = new ArrayDeque<>();
        queue.add(owner);
        boolean sawUnresolvedSupertype = false;
        List<String> searched = new ArrayList<>();
        while (!queue.isEmpty()) {
            QualifiedName current = queue.poll();
            // A type polled a second time through another path is skipped.
            if (!visited.add(current)) {
                continue;
            }
            searched.add(current.sourceName());
            Outcome<TypeModel> look = ResolveSupport.lookup(sources, classpath, current);
            if (look instanceof Outcome.Ok<TypeModel> ok) {
                TypeModel model = ok.value();
                for (FieldModel f : model.fields()) {
                    // The first field with the exact name in the nearest type wins, so a
                    // same-named field further up the hierarchy is never reached.
                    if (f.name().equals(fieldName)) {
                        // Any origin other than BYTECODE is reported as SOURCE.
                        Origin origin = (model.origin() == Origin.BYTECODE
                            ? Origin.BYTECODE
                            : Origin.SOURCE);
                        return new Outcome.Ok<>(new FieldSite(model.name(), f, origin));
                    }
                }
                // The superclass is queued before the interfaces, so at equal depth a field in the
                // superclass is found before one in an interface.
                model.superclass().ifPresent(ref -> enqueueSupertype(ref, queue));
                for (TypeRef ifc : model.interfaces()) {
                    enqueueSupertype(ifc, queue);
                }
                // Unresolved supertype references are not queued, but they turn a later miss into
                // Unresolved rather than NotFound.
                if (model.superclass().filter(r -> r instanceof UnresolvedTypeRef).isPresent()) {
                    sawUnresolvedSupertype = true;
                }
                for (TypeRef ifc : model.interfaces()) {
                    if (ifc instanceof UnresolvedTypeRef) {
                        sawUnresolvedSupertype = true;
                    }
                }
            } else {
                // owner 자체를 찾지 못했으면 그 결과를 그대로 옮겨 종결한다.
                // 상위 타입만 못 찾은 경우는 그 사실을 기록만 하고 계속 더듬는다.
                if (current.equals(owner)) {
                    // Only a failure to find owner itself ends the search, with that lookup's
                    // kind; a failing supertype lookup marks the result unresolved and the walk
                    // goes on.
                    return carryNonOk(look, "상수 소유 타입: " + owner.sourceName());
                }
                sawUnresolvedSupertype = true;
            }
        }
        // Any unresolved supertype means the field may be declared in a type that could not be
        // read, so a miss becomes a WARN Unresolved; a field found earlier has already returned
        // Ok.
        if (sawUnresolvedSupertype) {
            Diagnostic why = ResolveSupport.diag(
                Severity.WARN, ReasonCodes.CONST_UNRESOLVED,
                "상수 '" + fieldName + "' 의 선언 위치를 미해석 상위 타입 때문에 확정할 수 없다: "
                    + owner.sourceName(),
                owner.sourceName());
            return new Outcome.Unresolved<>(why, List.of());
        }
        // Example: if owner A extends B and neither declares the field, searched holds the names
        // of A and B in visit order.
        return new Outcome.NotFound<>("상수 '" + fieldName + "' 의 선언", searched);
    }

    /**
     * Only ClassTypeRef supertypes are queued; other reference kinds are dropped here, and only
     * UnresolvedTypeRef ones are counted as unresolved.
     */
    private void enqueueSupertype(TypeRef ref, Deque<QualifiedName> queue) {
        if (ref instanceof ClassTypeRef cls) {
            queue.add(cls.name());
        }
    }

    /**
     * Compares names of ClassTypeRef references only, so references of other TypeRef kinds never
     * match.
     */
    private boolean directlyExtendsOrImplements(TypeModel candidate, QualifiedName type) {
        Optional<TypeRef> sc = candidate.superclass();
        if (sc.isPresent() && sc.get() instanceof ClassTypeRef cls
            && cls.name().equals(type)) {
            return true;
        }
        for (TypeRef ifc : candidate.interfaces()) {
            if (ifc instanceof ClassTypeRef cls && cls.name().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The switch covers each listed Visibility, and the trailing throw guards any value not
     * listed.
     */
    private boolean isAccessibleFrom(Visibility visibility, QualifiedName type, String fromPackage) {
        switch (visibility) {
            case PUBLIC:
                return true;
            case PROTECTED:
            case PACKAGE:
                // Access is decided by exact equality of package names; subclass access from
                // another package is not considered.
                return type.packageName().equals(fromPackage);
            case PRIVATE:
                return false;
        }
        throw new IllegalStateException("Visibility 의 모든 경우를 다루지 못했다");
    }

    /** 비-Ok 결과를 다른 값 타입의 Outcome 으로 이유를 유실하지 않고 옮긴다. */
    private static <T> Outcome<T> carryNonOk(Outcome<?> source, String what) {
        // NotFound takes the caller's what but keeps the searched list, while the other kinds
        // carry their diagnostics and candidates unchanged.
        if (source instanceof Outcome.NotFound<?> nf) {
            return new Outcome.NotFound<>(what, nf.searched());
        }
        if (source instanceof Outcome.Unresolved<?> u) {
            return new Outcome.Unresolved<>(u.why(), u.candidates());
        }
        if (source instanceof Outcome.Unsupported<?> us) {
            return new Outcome.Unsupported<>(us.why());
        }
        if (source instanceof Outcome.Failed<?> fa) {
            return new Outcome.Failed<>(fa.why());
        }
        throw new IllegalStateException("Ok 는 이 경로로 올 수 없다");
    }
}
