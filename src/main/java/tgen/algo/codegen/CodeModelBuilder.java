/*
 * Turns one synthesized unit into a CodeUnit model. build checks its inputs, takes the package and
 * simple class name from the test class, and pairs a single dialect test import and a marker line
 * with a type declaration. buildType adds a three-line doc comment and one method per case.
 * buildMethod attaches the dialect's test annotation and throws type, and buildBody picks the body
 * shape. Argument and constructor values all go through the field-less VALUE_EXPR visitor. The
 * dialect is the only instance state, so one builder can serve many build calls.
 */
package tgen.algo.codegen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.algo.synth.SynthesizedCase;
import tgen.algo.synth.SynthesizedUnit;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.Modifiers;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.code.Visibility;
import tgen.domain.common.QualifiedName;
import tgen.domain.output.AnnotationUseModel;
import tgen.domain.output.CallExpr;
import tgen.domain.output.CastExpr;
import tgen.domain.output.CodeUnit;
import tgen.domain.output.CommentKind;
import tgen.domain.output.CommentLine;
import tgen.domain.output.CommentStmt;
import tgen.domain.output.Expr;
import tgen.domain.output.ExprStmt;
import tgen.domain.output.LiteralExpr;
import tgen.domain.output.LocalDeclStmt;
import tgen.domain.output.MarkerLine;
import tgen.domain.output.MethodDecl;
import tgen.domain.output.MethodRole;
import tgen.domain.output.NameRef;
import tgen.domain.output.NewExpr;
import tgen.domain.output.NullLiteral;
import tgen.domain.output.QualifiedRef;
import tgen.domain.output.Stmt;
import tgen.domain.output.TypeDecl;
import tgen.domain.plan.ArgumentSpec;
import tgen.domain.plan.InstantiationSpec;
import tgen.domain.plan.ValueSpec;
import tgen.domain.plan.ValueSpecVisitor;

/**
 * {@link SynthesizedUnit} → {@link CodeUnit} 변환.
 *
 * <p>필드는 읽기 전용(방언)뿐이며 {@link #build} 호출마다 새 {@link CodeUnit} 을 조립한다.
 *
 * <p>메서드당 {@code @Test} 하나를 만든다. 본문은 다음 중 하나다:
 * <ul>
 *   <li>플레이스홀더 케이스: TODO 주석 한 줄.</li>
 *   <li>static 메서드: 타입 경로 호출 한 문장.</li>
 *   <li>인스턴스 메서드: 수신 객체 지역 변수 생성 → 메서드 호출 → 수신 객체 {@code assertNotNull}.</li>
 * </ul>
 */
public final class CodeModelBuilder {

    /** 인스턴스 케이스의 수신 객체 지역 변수명. */
    private static final String RECEIVER_VAR = "target";

    /** public 수식자 상수. */
    private static final Modifiers PUBLIC = publicModifiers();

    /**
     * The only instance field; every generated method takes its test import, test annotation,
     * throws type and assertNotNull call from it, so replacing it changes all methods
     * consistently.
     */
    private final JUnit4Dialect dialect;

    public CodeModelBuilder(final JUnit4Dialect dialect) {
        // Failing here makes a missing dialect surface at construction rather than deep inside the
        // first build.
        if (dialect == null) {
            throw new IllegalArgumentException("dialect 는 null 일 수 없다");
        }
        this.dialect = dialect;
    }

    /**
     * 합성 1건을 최소 {@code CodeUnit} 으로 조립한다.
     *
     * @param unit 합성 결과
     * @param toolVersion 도구 버전(마커 줄에 쓰인다)
     */
    public CodeUnit build(final SynthesizedUnit unit, final String toolVersion) {
        // Both inputs are checked before unit is read, so a bad call never produces a partial
        // model.
        if (unit == null) {
            throw new IllegalArgumentException("unit 은 null 일 수 없다");
        }
        if (toolVersion == null || toolVersion.isEmpty()) {
            throw new IllegalArgumentException("toolVersion 은 null·빈 문자열일 수 없다");
        }
        // 패키지·단순명은 testClass 에서 얻는다.
        final QualifiedName testClass = unit.testClass();
        final String pkg = testClass.packageName();
        // The class name is the last element of simpleNames; for example [Outer, InnerTest] gives
        // "InnerTest". An empty list would throw IndexOutOfBoundsException here.
        final String simple = testClass.simpleNames().get(testClass.simpleNames().size() - 1);

        // Exactly one import, taken from the dialect; every other type in the body must be written
        // so it compiles without further imports.
        final List<ImportDecl> imports = List.of(dialect.testImport());
        // The marker's third component is always empty here.
        final MarkerLine marker = new MarkerLine(
                toolVersion, unit.target().sourceName(), Optional.empty());

        final TypeDecl type = buildType(unit, simple);
        return new CodeUnit(marker, pkg, imports, type);
    }

    private TypeDecl buildType(final SynthesizedUnit unit, final String simpleName) {
        // The type's doc comment is always these three lines, the first naming the target class
        // and the second the harness, JUnit major version and target JDK feature.
        final List<CommentLine> doc = List.of(
                what("대상(피시험) 클래스: " + unit.target().sourceName()),
                info("하네스: " + unit.harnessName()
                        + " / JUnit " + unit.junitMajor() + " / 대상 JDK " + unit.targetJdkFeature()),
                info("걸어가는 뼈대(I-6b) 최소 합성·렌더 — 기본값 베이스라인. 분기·정교화·방언 전체는 I-7."));

        final List<MethodDecl> methods = new ArrayList<>();
        // One method per case in the unit's order, placeholders included, so the method count
        // always equals cases().size().
        for (final SynthesizedCase c : unit.cases()) {
            methods.add(buildMethod(c));
        }
        return new TypeDecl(doc, List.of(), PUBLIC, simpleName,
                Optional.empty(), List.of(), methods);
    }

    private MethodDecl buildMethod(final SynthesizedCase c) {
        final List<CommentLine> comments = List.of(what(c.rationale()));
        final List<AnnotationUseModel> annotations = List.of(dialect.testAnnotation());
        // throws 절은 방언이 정한다.
        final List<TypeRef> throwsList = List.of(dialect.throwsType());
        final List<Stmt> body = buildBody(c);
        // The role is the only place in the method model where placeholder cases differ from real
        // ones apart from the body.
        final MethodRole role = c.placeholder() ? MethodRole.PLACEHOLDER_TEST : MethodRole.TEST;
        return new MethodDecl(comments, annotations, PUBLIC, c.testMethodName(),
                List.of(), Optional.empty(), throwsList, body, role);
    }

    private List<Stmt> buildBody(final SynthesizedCase c) {
        final List<Stmt> body = new ArrayList<>();
        // 플레이스홀더: TODO 주석만 담은 본문.
        if (c.placeholder()) {
            // Placeholders return before arguments or receiver are read, so a placeholder case
            // never throws for an unsupported value kind or a missing receiver.
            body.add(new CommentStmt(new CommentLine(CommentKind.TODO,
                    "베이스라인 생략(" + c.rationale() + "). 컴파일만 유지 — I-7 에서 대체.",
                    Optional.empty())));
            return body;
        }

        // 인자는 합성된 순서 그대로 식으로 옮긴다.
        final List<Expr> args = new ArrayList<>();
        // Arguments are converted before the static/instance split so both body shapes share one
        // list; any unsupported value kind aborts the whole build with
        // UnsupportedOperationException.
        for (final ArgumentSpec a : c.arguments()) {
            args.add(valueExpr(a.value()));
        }

        // A static case yields a single statement qualified with the target type as written, with
        // no assertion.
        if (c.isStatic()) {
            // static 메서드: 타입 경로 호출, assertNotNull 생략.
            final Expr call = new CallExpr(
                    Optional.of(new QualifiedRef(c.targetType().asWritten())),
                    c.covers().name(), args, List.of());
            body.add(new ExprStmt(call));
            return body;
        }

        // 인스턴스 메서드: 수신 객체를 지역 변수로 만들고 호출한 뒤 수신 객체에 assertNotNull.
        final InstantiationSpec receiver = c.receiver().orElseThrow(() -> new IllegalStateException(
                "인스턴스 케이스인데 수신 객체 생성법이 없다: " + c.testMethodName()));
        // The receiver local is declared with the target type and named by RECEIVER_VAR,
        // initialised with the constructor call built from the receiver spec.
        body.add(new LocalDeclStmt(c.targetType(), RECEIVER_VAR,
                Optional.of(newExpr(receiver)), false));

        // The call's result is discarded; the call is qualified with the same RECEIVER_VAR name as
        // the local declared just above.
        final Expr call = new CallExpr(
                Optional.of(new NameRef(RECEIVER_VAR)),
                c.covers().name(), args, List.of());
        body.add(new ExprStmt(call));
        // The assertion comes after the call and checks the receiver, so the test only requires
        // that construction and the call complete without throwing.
        body.add(new ExprStmt(dialect.assertNotNull(new NameRef(RECEIVER_VAR))));
        return body;
    }

    /** {@link InstantiationSpec} → {@code new 타입(인자...)}. */
    private NewExpr newExpr(final InstantiationSpec spec) {
        final List<Expr> ctorArgs = new ArrayList<>();
        // Constructor arguments use the same visitor as method arguments and keep their order.
        for (final ValueSpec v : spec.constructorArgs()) {
            ctorArgs.add(valueExpr(v));
        }
        return new NewExpr(spec.type(), ctorArgs, Optional.empty());
    }

    /** {@link ValueSpec} → {@link Expr}. 지원하지 않는 종류는 예외를 던진다. */
    private Expr valueExpr(final ValueSpec v) {
        // Double dispatch through the visitor; only DefaultValue and NullValue return, all other
        // kinds throw.
        return v.accept(VALUE_EXPR);
    }

    // ---- 주석 라인 헬퍼 ----

    private static CommentLine what(final String text) {
        return new CommentLine(CommentKind.WHAT, text, Optional.empty());
    }

    private static CommentLine info(final String text) {
        return new CommentLine(CommentKind.INFO, text, Optional.empty());
    }

    private static Modifiers publicModifiers() {
        // Visibility is PUBLIC and all seven boolean flags are false.
        return new Modifiers(Visibility.PUBLIC, false, false, false, false, false, false, false);
    }

    /**
     * 상태 없는 방문자 — DefaultValue·NullValue 외의 종류는 아직 지원하지 않는다.
     */
    private static final ValueSpecVisitor<Expr> VALUE_EXPR = new ValueSpecVisitor<>() {

        @Override
        public Expr visitDefault(final ValueSpec.DefaultValue v) {
            // byte/short 는 int 리터럴을 좁혀야 하므로 명시적 캐스트로 감싼다.
            final TypeRef type = v.type();
            // For example a byte default is emitted as a cast of its literal to byte; int, long
            // and other types get the bare literal.
            if (type instanceof final PrimitiveTypeRef p
                    && (p.kind() == PrimitiveKind.BYTE || p.kind() == PrimitiveKind.SHORT)) {
                return new CastExpr(type, new LiteralExpr(v.value(), type));
            }
            return new LiteralExpr(v.value(), type);
        }

        @Override
        public Expr visitNull(final ValueSpec.NullValue v) {
            final TypeRef type = v.type();
            // 클래스 타입의 null 은 타입 인자 없는 정규 이름으로 캐스트해 오버로드 모호성을 피한다.
            if (type instanceof final ClassTypeRef c) {
                // The cast type keeps the name and resolvedBy but drops type arguments, so a
                // parameterised List type is cast to its raw written name.
                final TypeRef fqcn = new ClassTypeRef(
                        c.name(), List.of(), c.name().sourceName(), c.resolvedBy());
                return new CastExpr(fqcn, new NullLiteral());
            }
            // Non-class types get an uncast null literal.
            return new NullLiteral();
        }

        @Override
        public Expr visitLiteral(final ValueSpec.LiteralValue v) {
            // Every kind from here on throws, so any plan using them fails build rather than
            // emitting partial code.
            throw notYet("LiteralValue");
        }

        @Override
        public Expr visitConstantRef(final ValueSpec.ConstantRefValue v) {
            throw notYet("ConstantRefValue");
        }

        @Override
        public Expr visitEnumConstant(final ValueSpec.EnumConstantValue v) {
            throw notYet("EnumConstantValue");
        }

        @Override
        public Expr visitNewInstance(final ValueSpec.NewInstanceValue v) {
            throw notYet("NewInstanceValue");
        }

        @Override
        public Expr visitCollection(final ValueSpec.CollectionValue v) {
            throw notYet("CollectionValue");
        }

        @Override
        public Expr visitArray(final ValueSpec.ArrayValue v) {
            throw notYet("ArrayValue");
        }

        @Override
        public Expr visitWrapper(final ValueSpec.WrapperValue v) {
            throw notYet("WrapperValue");
        }

        @Override
        public Expr visitVariableRef(final ValueSpec.VariableRefValue v) {
            throw notYet("VariableRefValue");
        }

        @Override
        public Expr visitClassLiteral(final ValueSpec.ClassLiteralValue v) {
            throw notYet("ClassLiteralValue");
        }
    };

    /**
     * It returns the exception instead of throwing it, so each visitor method can write throw
     * notYet(...) and still satisfy the compiler's return check.
     */
    private static UnsupportedOperationException notYet(final String kind) {
        return new UnsupportedOperationException(
                "I-7 미구현 ValueSpec 종류: " + kind + "(뼈대는 DefaultValue·NullValue 만 생성한다)");
    }
}
