/*
 * Resolves the target JDK from the config's target.jdk string and stores it as TARGET_JDK, falling
 * back to 8 for empty, "auto" or unparsable values. It then resolves the type names S4 left as
 * written (supertypes, field, parameter and return types) through TypeResolver, with each file's
 * package and imports, the source types and the classpath index, and stores the resolved model as
 * PROJECT. Last, SourceClassMatcher matches every source type against its compiled class. The
 * TYPE-* and MATCH-* diagnostics go with the result, each distinct one once; nothing is dropped.
 */
package tgen.app.stage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tgen.algo.resolve.ResolutionContext;
import tgen.algo.resolve.ResolvedType;
import tgen.algo.resolve.SourceClassMatcher;
import tgen.algo.resolve.TypeResolver;
import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.BoundKind;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.FieldModel;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.MethodModel;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.SimpleProjectModel;
import tgen.domain.code.SourceFileRecord;
import tgen.domain.code.TypeModel;
import tgen.domain.code.TypeParam;
import tgen.domain.code.TypeRef;
import tgen.domain.code.UnresolvedTypeRef;
import tgen.domain.code.WildcardTypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.QualifiedName;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.TargetJdk;
import tgen.spi.ClasspathIndex;

/**
 * S5 타입 해석/매칭 단계. 대상 JDK를 결정한다: 설정의 {@code target.jdk} 문자열을
 * {@link TargetJdk#parse(String)}로 도메인 타입으로 변환해 TARGET_JDK 슬롯에 싣는다.
 * 소스 수준은 S4({@link ParseDeclarationsStage})가 따로 정한다.
 *
 * <p>이어서 S4 가 쓰인 그대로 둔 타입 이름(상위 타입·필드·파라미터·반환형)을 {@link TypeResolver}로
 * 해석한 모델을 PROJECT 슬롯에 싣고(이후 단계는 이 모델을 읽는다), {@link SourceClassMatcher}로 소스
 * 타입마다 짝 class 를 대조한다. TYPE-*·MATCH-* 진단은 단계 결과로 돌려준다.</p>
 *
 * <p>고정: id {@link StageId#S5}, granularity {@code RUN}. 읽는 Slot:
 * {@code CONFIG}, {@code PARSED}, {@code CLASSPATH}. 담는 Slot: {@code TARGET_JDK}, {@code PROJECT}.</p>
 */
public final class ResolveAndMatchStage implements PipelineStage {

    @Override
    public StageId id() { return StageId.S5; }

    @Override
    public Granularity granularity() { return Granularity.RUN; }

    /**
     * 대상 JDK 문자열을 도메인 타입으로 변환해 TARGET_JDK 슬롯에 싣고, 타입 이름을 해석한 모델을
     * PROJECT 슬롯에 실은 뒤 소스 타입을 class 와 대조한다.
     */
    @Override
    public StageResult execute(final RunContext ctx) {
        final GeneratorConfig config = ctx.get(Slots.CONFIG);
        final ProjectModel parsed = ctx.get(Slots.PARSED);
        final ClasspathIndex classpath = ctx.get(Slots.CLASSPATH);

        final TargetJdk jdk = resolveJdk(config.target().jdk());
        ctx.put(Slots.TARGET_JDK, jdk, id());

        // 해석 — 상위 타입만 먼저 해석한 모델을 소스로 삼아 한 번 더 전부 해석한다. 그래야 멤버 이름을
        // 찾을 때(상속된 중첩 타입) 아직 안 푼 상위 타입을 미해석으로 보지 않는다. 첫 회의 진단은 버린다.
        // 같은 이름이 여러 번 쓰이면 같은 진단이 되풀이되므로 한 번씩만 싣는다.
        final Set<Diagnostic> diags = new LinkedHashSet<>();
        final TypeResolver resolver = new TypeResolver(config.resolve().singleCandidate());
        final ProjectModel supertypesOnly = resolveModel(parsed, parsed, classpath, resolver, false, new LinkedHashSet<>());
        final ProjectModel project = resolveModel(parsed, supertypesOnly, classpath, resolver, true, diags);
        ctx.put(Slots.PROJECT, project, id());

        // 대조 — 짝 class 가 없는 타입이 절반 이상이면 빌드 경로 점검 경고를 더한다.
        final SourceClassMatcher matcher = new SourceClassMatcher(classpath);
        int noClass = 0;
        for (final TypeModel t : project.sourceTypes().values()) {
            final SourceClassMatcher.TypeMatchResult m = matcher.matchType(t);
            diags.addAll(m.diagnostics());
            if (m.kind() == SourceClassMatcher.TypeMatchKind.NO_CLASS) noClass++;
        }
        matcher.buildPathCheckWarning(noClass, project.sourceTypes().size()).ifPresent(diags::add);

        // 모든 소스 타입을 처리한 것으로 보고하며, 드롭 집계는 없다.
        final int types = project.sourceTypes().size();
        return new StageResult(id(), types, types, Map.of(), new ArrayList<>(diags));
    }

    /**
     * {@code parsed} 의 타입마다 파일의 패키지·import 로 이름을 해석한 모델. 이름은 {@code sources} 의
     * 소스 타입과 classpath 에서 찾는다. {@code members} 가 거짓이면 상위 타입만 해석한다.
     */
    private static ProjectModel resolveModel(final ProjectModel parsed, final ProjectModel sources,
            final ClasspathIndex classpath, final TypeResolver resolver, final boolean members,
            final Set<Diagnostic> diags) {
        final SimpleProjectModel.Builder builder = SimpleProjectModel.builder().completeness(parsed.completeness());
        final Map<QualifiedName, SourceFileRecord> fileOf = new HashMap<>();
        for (final SourceFileRecord f : parsed.files()) {
            builder.addFile(f);
            for (final QualifiedName t : f.types()) fileOf.put(t, f);
        }
        for (final TypeModel t : parsed.sourceTypes().values()) {
            final SourceFileRecord f = fileOf.get(t.name());
            final String pkg = f != null ? f.packageName() : t.name().packageName();
            final List<ImportDecl> imports = f != null ? f.imports() : List.of();
            builder.addType(resolveType(t, pkg, imports, sources, classpath, resolver, members, diags));
        }
        return builder.build();
    }

    /**
     * 타입 한 개의 상위 타입과({@code members} 면) 필드 타입·메서드 반환형과 파라미터 타입을 해석한 새
     * 모델. 그 밖의 성분은 그대로 옮긴다(MethodRef 도 그대로라 본문 색인과 어긋나지 않는다).
     */
    private static TypeModel resolveType(final TypeModel t, final String pkg, final List<ImportDecl> imports,
            final ProjectModel sources, final ClasspathIndex classpath, final TypeResolver resolver,
            final boolean members, final Set<Diagnostic> diags) {
        // 스코프의 타입 변수: 자신과 바깥 타입들의 것(inner 클래스는 바깥 타입 변수를 본다).
        final List<String> typeVars = new ArrayList<>();
        for (TypeModel cur = t; cur != null; cur = cur.outer().flatMap(sources::findType).orElse(null)) {
            for (final TypeParam p : cur.typeParams()) typeVars.add(p.name());
        }
        final ResolutionContext rc = new ResolutionContext(t.name(), typeVars, pkg, imports, sources, classpath);
        final TypeModel.Builder b = TypeModel.builder().name(t.name()).kind(t.kind()).modifiers(t.modifiers())
                .outer(t.outer().orElse(null)).nesting(t.nesting()).origin(t.origin()).location(t.location())
                .fidelity(t.fidelity())
                .superclass(t.superclass().map(r -> resolveRef(r, rc, resolver, diags)).orElse(null));
        t.classFileMajor().ifPresent(b::classFileMajor);
        t.typeParams().forEach(b::addTypeParam);
        t.interfaces().forEach(r -> b.addInterface(resolveRef(r, rc, resolver, diags)));
        t.nestedTypes().forEach(b::addNestedType);
        t.annotations().forEach(b::addAnnotation);
        if (!members) {
            t.fields().forEach(b::addField);
            t.methods().forEach(b::addMethod);
            return b.build();
        }
        for (final FieldModel f : t.fields()) {
            b.addField(new FieldModel(f.name(), resolveRef(f.type(), rc, resolver, diags), f.modifiers(),
                    f.initializer(), f.constantValue(), f.constantProvenance(), f.annotations(), f.location()));
        }
        for (final MethodModel m : t.methods()) {
            // 메서드의 타입 변수도 그 시그니처의 스코프에 든다.
            final List<String> methodVars = new ArrayList<>(typeVars);
            for (final TypeParam p : m.typeParams()) methodVars.add(p.name());
            final ResolutionContext mrc = new ResolutionContext(t.name(), methodVars, pkg, imports, sources, classpath);
            final MethodModel.Builder mb = MethodModel.builder().ref(m.ref()).kind(m.kind()).modifiers(m.modifiers())
                    .returnType(resolveRef(m.returnType(), mrc, resolver, diags)).hasBody(m.hasBody())
                    .synthetic(m.synthetic()).bridge(m.bridge()).location(m.location())
                    .overridesSupertype(m.overridesSupertype());
            m.typeParams().forEach(mb::addTypeParam);
            for (final ParameterModel p : m.parameters()) {
                mb.addParameter(new ParameterModel(p.index(), p.name(), p.nameIsSynthetic(),
                        resolveRef(p.type(), mrc, resolver, diags), p.varargs(), p.annotations()));
            }
            m.thrown().forEach(mb::addThrown);
            m.annotations().forEach(mb::addAnnotation);
            b.addMethod(mb.build());
        }
        return b.build();
    }

    /** 파서가 미해석으로 둔 참조를 해석한다. 배열은 요소를 해석하고, 확정된 참조(기초형 등)는 그대로 둔다. */
    private static TypeRef resolveRef(final TypeRef ref, final ResolutionContext rc, final TypeResolver resolver,
            final Set<Diagnostic> diags) {
        if (ref instanceof ArrayTypeRef a) {
            return new ArrayTypeRef(resolveRef(a.component(), rc, resolver, diags), a.asWritten());
        }
        return ref instanceof UnresolvedTypeRef u ? resolveWritten(u.asWritten(), rc, resolver, diags) : ref;
    }

    /**
     * 쓰인 표기 하나를 해석한다. 제네릭은 원시 이름과 타입 인자를 따로 해석한다: {@code Map<String, ? extends
     * Foo>} 는 Map 과 String, 상한 Foo 로 나뉜다. 결과는 쓰인 표기를 그대로 간직한다.
     */
    private static TypeRef resolveWritten(final String written, final ResolutionContext rc,
            final TypeResolver resolver, final Set<Diagnostic> diags) {
        final String w = written.trim();
        if (w.endsWith("[]")) {
            return new ArrayTypeRef(resolveWritten(w.substring(0, w.length() - 2), rc, resolver, diags), w);
        }
        if (w.startsWith("?")) {
            final String rest = w.substring(1).trim();
            if (rest.startsWith("extends ")) {
                return new WildcardTypeRef(BoundKind.EXTENDS, java.util.Optional.of(
                        resolveWritten(rest.substring("extends ".length()), rc, resolver, diags)));
            }
            if (rest.startsWith("super ")) {
                return new WildcardTypeRef(BoundKind.SUPER, java.util.Optional.of(
                        resolveWritten(rest.substring("super ".length()), rc, resolver, diags)));
            }
            return new WildcardTypeRef(BoundKind.UNBOUNDED, java.util.Optional.empty());
        }
        final int lt = w.indexOf('<');
        final ResolvedType r = resolver.resolve(lt < 0 ? w : w.substring(0, lt), rc);
        diags.addAll(r.diagnostics());
        if (lt < 0) {
            return r.ref();
        }
        if (r.ref() instanceof ClassTypeRef c) {
            final List<TypeRef> args = new ArrayList<>();
            for (final String arg : splitTopLevel(w.substring(lt + 1, w.lastIndexOf('>')))) {
                args.add(resolveWritten(arg, rc, resolver, diags));
            }
            return new ClassTypeRef(c.name(), args, w, c.resolvedBy());
        }
        final UnresolvedTypeRef u = (UnresolvedTypeRef) r.ref();
        return new UnresolvedTypeRef(w, u.candidates(), u.why());
    }

    /** 꺾쇠 밖의 쉼표로만 나눈다: {@code "String, Map<K, V>"} 는 두 조각. 빈 인자 목록은 빈 목록. */
    private static List<String> splitTopLevel(final String inner) {
        final List<String> out = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < inner.length(); i++) {
            final char ch = inner.charAt(i);
            if (ch == '<') depth++;
            else if (ch == '>') depth--;
            else if (ch == ',' && depth == 0) {
                out.add(inner.substring(start, i));
                start = i + 1;
            }
        }
        if (!inner.isBlank()) out.add(inner.substring(start));
        return out;
    }

    /**
     * {@code target.jdk} 값을 도메인 값 타입으로 변환한다. 비었거나 "auto"이거나 해석할 수 없는
     * 값이면 8로 완화한다.
     */
    private static TargetJdk resolveJdk(final String raw) {
        // Matches "auto" in any letter case, so "AUTO" also yields 8.
        if (raw == null || raw.isEmpty() || "auto".equalsIgnoreCase(raw)) {
            return TargetJdk.parse("8");
        }
        try {
            // Any RuntimeException from parse is caught, so an odd value such as "eight" yields 8
            // instead of stopping the run.
            return TargetJdk.parse(raw);
        } catch (final RuntimeException e) {
            return TargetJdk.parse("8");
        }
    }
}
