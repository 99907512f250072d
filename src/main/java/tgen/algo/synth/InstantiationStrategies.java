/*
 * Supplies the ordered strategies the planner walks and the helpers they share for building
 * results. Each strategy either claims a type by returning Ok, holding a real value or a NullValue
 * with an INFO diagnostic, or returns NotFound so the next one is tried; none reports a failure.
 * Lookups go through the context: the configuration map, project type models, and the hierarchy
 * for constructors and concrete subtypes. The constructor-with-arguments and subclass strategies
 * call back into ctx.planner() with a deeper context, so one plan call can recurse through
 * arguments and chosen implementations.
 */
package tgen.algo.synth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.FieldModel;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.TypeKind;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeRef;
import tgen.domain.code.UnresolvedTypeRef;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.plan.InstantiationKind;
import tgen.domain.plan.InstantiationSpec;
import tgen.domain.plan.ValueSpec;

/**
 * 인스턴스 생성 전략 체인의 슬롯별 구현들. 어떤 전략도 {@code Failed} 를 내지 않고
 * (생성 불가는 {@link ValueSpec.NullValue}로 퇴화), 대상 외 타입엔 {@code NotFound}로 폴스루한다.
 *
 * <ul>
 *   <li>P1  {@link ReservedOrUnresolvedGuard} — 예약어 이름의 {@link ClassTypeRef}나
 *       {@link UnresolvedTypeRef}를 {@link ValueSpec.NullValue} + 진단으로 먼저 처리한다.</li>
 *   <li>P2  {@link ConfiguredValueStrategy} — 설정의 impl 지정값.</li>
 *   <li>P3  {@link EnumStrategy} — enum 이면 첫 상수(없으면 null).</li>
 *   <li>P4  {@link KnownImplementationStrategy} — 내장 매핑(Collection→ArrayList 등). 매핑 없으면 폴스루.</li>
 *   <li>P5  {@link DefaultConstructorStrategy} — 접근 가능한 기본 생성자 → {@code NewInstance}.</li>
 *   <li>P6  {@link ConstructorWithArgsStrategy} — 생성자 인자를 기본값 또는 재귀 계획으로 채워 호출.</li>
 *   <li>P7  {@link StaticFactoryStrategy} — 후보 미제공 → 폴스루.</li>
 *   <li>P8  {@link DiscoveredSubclassStrategy} — 인터페이스/추상 타입의 구체 하위 타입을 골라 재귀 계획.
 *       고르지 못하면 {@code null}+이유.</li>
 *   <li>P9  {@link AnonymousSubclassStrategy} — 폴스루.</li>
 *   <li>P10 {@link NullFallbackStrategy} — 세이프티넷, 항상 {@code Ok}({@code null}, 이유 INFO).</li>
 * </ul>
 */
public final class InstantiationStrategies {

    /**
     * Not instantiable; only the static members and nested strategy classes are used.
     */
    private InstantiationStrategies() {}

    /** 변수 선언에 쓸 수 없는 예약어 타입 이름(P1). */
    private static final Set<String> RESERVED =
            Set.of("enum", "assert", "_", "goto", "const");

    /** 컬렉션 인터페이스 FQCN → 기본 구현체 FQCN(P4 내장 매핑). */
    private static final Map<String, String> COLLECTION_IMPL = Map.ofEntries(
            Map.entry("java.util.Collection", "java.util.ArrayList"),
            Map.entry("java.util.List", "java.util.ArrayList"),
            Map.entry("java.lang.Iterable", "java.util.ArrayList"),
            Map.entry("java.util.AbstractList", "java.util.ArrayList"),
            Map.entry("java.util.AbstractCollection", "java.util.ArrayList"),
            Map.entry("java.util.Set", "java.util.HashSet"),
            Map.entry("java.util.AbstractSet", "java.util.HashSet"),
            Map.entry("java.util.SortedSet", "java.util.TreeSet"),
            Map.entry("java.util.NavigableSet", "java.util.TreeSet"),
            Map.entry("java.util.Queue", "java.util.LinkedList"),
            Map.entry("java.util.Deque", "java.util.LinkedList")
    );

    /**
     * Maps map interfaces and abstract bases to a default map class. Unlike the collection table,
     * a hit here becomes a NewInstanceValue.
     */
    private static final Map<String, String> MAP_IMPL = Map.ofEntries(
            Map.entry("java.util.Map", "java.util.HashMap"),
            Map.entry("java.util.AbstractMap", "java.util.HashMap"),
            Map.entry("java.util.SortedMap", "java.util.TreeMap"),
            Map.entry("java.util.NavigableMap", "java.util.TreeMap"),
            Map.entry("java.util.concurrent.ConcurrentMap", "java.util.concurrent.ConcurrentHashMap"),
            Map.entry("java.util.Dictionary", "java.util.Hashtable")
    );

    /** 기본 체인(우선순위 순서). 매 호출 새로 만든다. */
    public static List<InstantiationStrategy> defaultChain() {
        // Builds new instances on every call. The guard comes first so reserved or unresolved
        // types are answered before any lookup by name. NullFallbackStrategy must stay last
        // because it always returns Ok; anything after it would never run, and with this chain the
        // planner's own no-Ok fallback is not reached.
        return List.of(
                new ReservedOrUnresolvedGuard(), // P1 — 예약어/미해소 타입 선차단(변수 선언 불가)
                new ConfiguredValueStrategy(),   // P2
                new EnumStrategy(),              // P3
                new KnownImplementationStrategy(),// P4
                new DefaultConstructorStrategy(), // P5
                new ConstructorWithArgsStrategy(),// P6
                new StaticFactoryStrategy(),     // P7
                new DiscoveredSubclassStrategy(),// P8
                new AnonymousSubclassStrategy(), // P9
                new NullFallbackStrategy()       // P10 — 세이프티넷
        );
    }

    // ------------------------------------------------------------ P1 예약어/미해소 가드

    static final class ReservedOrUnresolvedGuard implements InstantiationStrategy {
        @Override public String strategyId() { return "ReservedOrUnresolvedGuard"; }

        @Override public Outcome<ValueSpec> plan(TypeRef type, InstantiationContext ctx) {
            if (type instanceof ClassTypeRef c) {
                // Only the innermost simple name is compared, so the package plays no part.
                String simple = last(c.name());
                if (RESERVED.contains(simple)) {
                    return ok(nullVal(type, ReasonCodes.SYN_TYPE_NAME_RESERVED,
                            "예약어 이름의 타입 — 변수 선언 불가(§8.8.2 I14): " + type.asWritten()));
                }
                // An ordinary class name is not this guard's concern, so it falls through instead
                // of claiming the type.
                return notFound();
            }
            if (type instanceof UnresolvedTypeRef) {
                // Every unresolved type is claimed here, so no later strategy tries to look one up
                // by name. Other TypeRef kinds fall through below.
                return ok(nullVal(type, ReasonCodes.SYN_TYPE_UNRESOLVED,
                        "전체 이름 미확정 타입 — null(§8.8.2 I13): " + type.asWritten()));
            }
            return notFound();
        }
    }

    // ------------------------------------------------------------ P2 지시값

    static final class ConfiguredValueStrategy implements InstantiationStrategy {
        @Override public String strategyId() { return "ConfiguredValueStrategy"; }

        @Override public Outcome<ValueSpec> plan(TypeRef type, InstantiationContext ctx) {
            if (type instanceof ClassTypeRef c) {
                // The map is keyed by the requested type's source name. For example, an entry
                // mapping a.Repo to a.RepoImpl turns every request for a.Repo into new a.RepoImpl,
                // keeping the requested type arguments.
                Map<String, String> impl = ctx.config().instantiation().impl();
                String key = c.name().sourceName();
                String configured = impl.get(key);
                if (configured == null) return notFound();
                // The literal string null acts as a directive rather than a class name and yields
                // a reasoned NullValue.
                if ("null".equals(configured)) {
                    return ok(nullVal(type, ReasonCodes.SYN_TYPE_UNKNOWN,
                            "설정으로 null 지정(instantiate.impl." + key + "=null)"));
                }
                // The configured name is split at its last dot and used as given, and the spec is
                // built with an empty argument list.
                QualifiedName implName = parseFqcn(configured);
                TypeRef implType = classRef(implName, c.typeArguments());
                return ok(new ValueSpec.NewInstanceValue(new InstantiationSpec(
                        implType, InstantiationKind.KNOWN_IMPLEMENTATION,
                        List.of(), Optional.empty(), Optional.empty(), Optional.empty())));
            }
            return notFound();
        }
    }

    // ------------------------------------------------------------ P3 enum

    static final class EnumStrategy implements InstantiationStrategy {
        @Override public String strategyId() { return "EnumStrategy"; }

        @Override public Outcome<ValueSpec> plan(TypeRef type, InstantiationContext ctx) {
            if (type instanceof ClassTypeRef c) {
                Optional<TypeModel> tm = ctx.project().findType(c.name());
                // Types missing from the project model, or not enums, fall through to later
                // strategies.
                if (tm.isEmpty() || tm.get().kind() != TypeKind.ENUM) return notFound();
                // 자기 타입의 첫 정적 필드(상수)를 고른다.
                for (FieldModel f : tm.get().fields()) {
                    // Fields are scanned in fields() order, and the first static field typed as
                    // this enum is taken as a constant.
                    if (f.modifiers().isStatic() && isSameType(f.type(), c.name())) {
                        return ok(new ValueSpec.EnumConstantValue(c.name(), f.name()));
                    }
                }
                // An enum without such a field is still claimed here, returning a reasoned null
                // instead of reaching the constructor strategies.
                return ok(nullVal(type, ReasonCodes.SYN_TYPE_UNKNOWN,
                        "enum 상수를 찾지 못함 — null(§8.8.2 I9): " + type.asWritten()));
            }
            return notFound();
        }
    }

    // ------------------------------------------------------------ P4 내장 매핑

    static final class KnownImplementationStrategy implements InstantiationStrategy {
        @Override public String strategyId() { return "KnownImplementationStrategy"; }

        @Override public Outcome<ValueSpec> plan(TypeRef type, InstantiationContext ctx) {
            if (type instanceof ClassTypeRef c) {
                String fqcn = c.name().sourceName();
                // Lookup is by exact name, so only the listed interfaces and bases match. A
                // concrete class such as java.util.ArrayList itself falls through. The collection
                // table is checked before the map table.
                String collImpl = COLLECTION_IMPL.get(fqcn);
                if (collImpl != null) {
                    QualifiedName impl = parseFqcn(collImpl);
                    // Keeps the declared type, names the implementation, and starts with no
                    // elements. For example, java.util.List<String> maps to java.util.ArrayList.
                    return ok(new ValueSpec.CollectionValue(type, impl, List.of()));
                }
                String mapImpl = MAP_IMPL.get(fqcn);
                if (mapImpl != null) {
                    // The requested type arguments carry over, so Map<K,V> becomes HashMap<K,V>.
                    TypeRef implType = classRef(parseFqcn(mapImpl), c.typeArguments());
                    return ok(new ValueSpec.NewInstanceValue(new InstantiationSpec(
                            implType, InstantiationKind.KNOWN_IMPLEMENTATION,
                            List.of(), Optional.empty(), Optional.empty(), Optional.empty())));
                }
                return notFound(); // 매핑 없음 → 다음 전략
            }
            return notFound();
        }
    }

    // ------------------------------------------------------------ P5 기본 생성자

    static final class DefaultConstructorStrategy implements InstantiationStrategy {
        @Override public String strategyId() { return "DefaultConstructorStrategy"; }

        @Override public Outcome<ValueSpec> plan(TypeRef type, InstantiationContext ctx) {
            if (type instanceof ClassTypeRef c) {
                Outcome<MethodModel> ctor = ctx.hierarchy().findAccessibleConstructor(c.name(), ctx.testPackage());
                // The hierarchy reports a single constructor accessible from the test package.
                // Only a zero-parameter one is taken here; a constructor with parameters is left
                // to the next strategy, which repeats the same lookup.
                if (ctor instanceof Outcome.Ok<MethodModel> ok && ok.value().parameters().isEmpty()) {
                    return ok(new ValueSpec.NewInstanceValue(new InstantiationSpec(
                            type, InstantiationKind.DEFAULT_CONSTRUCTOR,
                            List.of(), Optional.empty(), Optional.empty(), Optional.empty())));
                }
                return notFound();
            }
            return notFound();
        }
    }

    // ------------------------------------------------------------ P6 인자 있는 생성자

    static final class ConstructorWithArgsStrategy implements InstantiationStrategy {
        @Override public String strategyId() { return "ConstructorWithArgsStrategy"; }

        @Override public Outcome<ValueSpec> plan(TypeRef type, InstantiationContext ctx) {
            if (type instanceof ClassTypeRef c) {
                Outcome<MethodModel> ctor = ctx.hierarchy().findAccessibleConstructor(c.name(), ctx.testPackage());
                if (ctor instanceof Outcome.Ok<MethodModel> ok && !ok.value().parameters().isEmpty()) {
                    List<ValueSpec> args = new ArrayList<>();
                    // Built once and shared, so every argument of this constructor is planned at
                    // the same depth.
                    InstantiationContext deeper = ctx.deeper(c.name());
                    for (ParameterModel p : ok.value().parameters()) {
                        // 기본값이 있으면 그것을, 없으면 한 단계 깊게 재귀 계획한다.
                        Outcome<ValueSpec> def = ctx.defaults().defaultFor(p.type(), ctx.valueCtx());
                        // Defaults are looked up with the current context's valueCtx, so only
                        // parameters without a default cost a recursion level. Recursion goes
                        // through the planner, which runs its cycle and depth checks and always
                        // returns a ValueSpec, so args gets exactly one entry per parameter, in
                        // order.
                        if (def instanceof Outcome.Ok<ValueSpec> dok) args.add(dok.value());
                        else args.add(ctx.planner().plan(p.type(), deeper));
                    }
                    return ok(new ValueSpec.NewInstanceValue(new InstantiationSpec(
                            type, InstantiationKind.CONSTRUCTOR_WITH_ARGS,
                            args, Optional.empty(), Optional.empty(), Optional.empty())));
                }
                return notFound();
            }
            return notFound();
        }
    }

    // ------------------------------------------------------------ P7 정적 팩토리/빌더

    static final class StaticFactoryStrategy implements InstantiationStrategy {
        @Override public String strategyId() { return "StaticFactoryStrategy"; }

        /**
         * Falls through for every type without inspecting it.
         */
        @Override public Outcome<ValueSpec> plan(TypeRef type, InstantiationContext ctx) {
            // 후보를 찾지 않고 폴스루한다.
            return notFound();
        }
    }

    // ------------------------------------------------------------ P8 발견된 구현체 서브클래스

    static final class DiscoveredSubclassStrategy implements InstantiationStrategy {
        @Override public String strategyId() { return "DiscoveredSubclassStrategy"; }

        @Override public Outcome<ValueSpec> plan(TypeRef type, InstantiationContext ctx) {
            if (type instanceof ClassTypeRef c) {
                Optional<TypeModel> tm = ctx.project().findType(c.name());
                // A type missing from the project model counts as neither interface nor abstract,
                // so it falls through.
                boolean isInterface = tm.map(t -> t.kind() == TypeKind.INTERFACE).orElse(false);
                boolean isAbstract = tm.map(t -> t.modifiers().isAbstract()).orElse(false);
                if (!isInterface && !isAbstract) return notFound(); // 다른 전략의 영역
                Analyzed<List<QualifiedName>> subs = ctx.hierarchy().concreteSubtypesOf(c.name());
                List<QualifiedName> list = subs.value();
                // Only the list inside the Analyzed result is used. The requested simple name
                // feeds the Impl naming rule.
                QualifiedName chosen = chooseImpl(list, last(c.name()));
                if (chosen != null) {
                    // The chosen subtype receives the requested type arguments only when it
                    // declares as many type parameters; one that fixes them, such as
                    // `StrRepo implements Repo<String>`, is written without any.
                    boolean sameArity = ctx.project().findType(chosen)
                            .map(t -> t.typeParams().size() == c.typeArguments().size()).orElse(false);
                    TypeRef implType = classRef(chosen, sameArity ? c.typeArguments() : List.of());
                    // 선택된 구현체를 재귀 계획(깊이 소비) — 그 생성자 인자도 합성된다.
                    return ok(ctx.planner().plan(implType, ctx.deeper(c.name())));
                }
                // 모호/없음 → null + 후보 목록 명시.
                ReasonCode code = isInterface ? ReasonCodes.SYN_INTERFACE_NO_IMPL
                        : ReasonCodes.SYN_ABSTRACT_NO_SUBCLASS;
                // When a type is both interface and abstract, the interface code is chosen.
                // Listing every candidate makes an ambiguous or empty result visible in the
                // diagnostic.
                String cand = list.isEmpty() ? "(후보 없음)" : "후보: " + list;
                return ok(nullVal(type, code, "구현체를 정하지 못함 — null(§8.8.2 I6/I7): "
                        + type.asWritten() + " " + cand));
            }
            return notFound();
        }

        /** 후보가 하나면 그것, 아니면 명명 규칙("{단순이름}Impl")으로 좁힌다. 없거나 모호하면 null. */
        private static QualifiedName chooseImpl(List<QualifiedName> subs, String ifaceSimple) {
            // A sole candidate is taken whatever its name. Otherwise exactly one simple name must
            // equal the requested name plus Impl. For Repo, [a.RepoImpl, b.CachedRepo] picks
            // a.RepoImpl, while [a.RepoImpl, b.RepoImpl] returns null at the second match. An
            // empty list also ends with null.
            if (subs.size() == 1) return subs.get(0);
            String implName = ifaceSimple + "Impl";
            QualifiedName match = null;
            for (QualifiedName q : subs) {
                if (last(q).equals(implName)) {
                    if (match != null) return null;
                    match = q;
                }
            }
            return match;
        }
    }

    // ------------------------------------------------------------ P9 익명 서브클래스 (폴스루)

    static final class AnonymousSubclassStrategy implements InstantiationStrategy {
        @Override public String strategyId() { return "AnonymousSubclassStrategy"; }

        /**
         * Falls through for every type without inspecting it.
         */
        @Override public Outcome<ValueSpec> plan(TypeRef type, InstantiationContext ctx) {
            // 익명 서브클래스를 합성하지 않고 폴스루한다.
            return notFound();
        }
    }

    // ------------------------------------------------------------ P10 null 폴스루 (세이프티넷)

    static final class NullFallbackStrategy implements InstantiationStrategy {
        @Override public String strategyId() { return "NullFallbackStrategy"; }

        @Override public Outcome<ValueSpec> plan(TypeRef type, InstantiationContext ctx) {
            // Claims every type it receives, which is why it must stay last in the chain.
            return ok(nullVal(type, ReasonCodes.SYN_TYPE_UNKNOWN,
                    "생성 방법을 정하지 못함 — null(컴파일 보장 우선 P3, §8.8.2 I12): " + type.asWritten()));
        }
    }

    // ------------------------------------------------------------ 내부 헬퍼

    private static Outcome<ValueSpec> ok(ValueSpec v) { return new Outcome.Ok<>(v); }

    private static Outcome<ValueSpec> notFound() {
        // The planner only checks whether an outcome is Ok, so the message text here is never
        // inspected there.
        return new Outcome.NotFound<>("이 전략의 대상 타입이 아니다", List.of("(다음 전략으로)"));
    }

    private static ValueSpec.NullValue nullVal(TypeRef type, ReasonCode code, String msg) {
        Diagnostic why = new Diagnostic(Severity.INFO, code, msg, null, type.asWritten(), List.of());
        // This is the same substitution the planner makes: non-class types are declared as
        // java.lang.Object.
        TypeRef nt = (type instanceof ClassTypeRef) ? type : objectRef();
        return new ValueSpec.NullValue(nt, why, false);
    }

    private static TypeRef objectRef() {
        return classRef(new QualifiedName("java.lang", List.of("Object")), List.of());
    }

    private static TypeRef classRef(QualifiedName name, List<TypeRef> typeArgs) {
        // The source name also serves as the written form, and every type built here is marked
        // Origin.SOURCE.
        return new ClassTypeRef(name, typeArgs, name.sourceName(), Origin.SOURCE);
    }

    private static String last(QualifiedName q) {
        // Takes the innermost simple name and requires at least one to be present.
        return q.simpleNames().get(q.simpleNames().size() - 1);
    }

    private static boolean isSameType(TypeRef t, QualifiedName name) {
        // Compares qualified names only and ignores type arguments. Non-class types never match.
        return t instanceof ClassTypeRef c && c.name().equals(name);
    }

    /** "java.util.List" → QualifiedName(pkg="java.util", [List]). */
    private static QualifiedName parseFqcn(String fqcn) {
        // Splits only at the last dot, so a.Outer.Inner gives package a.Outer with the simple name
        // Inner. A name without a dot gets an empty package.
        int dot = fqcn.lastIndexOf('.');
        if (dot < 0) return new QualifiedName("", List.of(fqcn));
        return new QualifiedName(fqcn.substring(0, dot), List.of(fqcn.substring(dot + 1)));
    }
}
