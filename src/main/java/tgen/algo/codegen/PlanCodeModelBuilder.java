/*
 * Turns one class-level test plan into a single generated test class in the output code model,
 * with its marker line, package, imports and one type declaration. build first scans cases and
 * fragment test methods for placeholders, because that decides the disabled import. It then
 * assembles methods in a fixed order: setUp, tearDown, one method per case, every fragment's test
 * methods, and finally every fragment's helper methods. Case bodies come from callSequence, which
 * declares the receiver, auxiliaries and arguments, runs their setup steps and emits the call.
 * Each plan value goes through the shared valueVisitor, and every statement and method body passes
 * the policy gate, which throws if a syntax feature is not allowed.
 */
package tgen.algo.codegen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.Modifiers;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.code.Visibility;
import tgen.domain.code.WildcardTypeRef;
import tgen.domain.common.Origin;
import tgen.domain.common.QualifiedName;
import tgen.domain.output.AnnotationUseModel;
import tgen.domain.output.ArrayAccessExpr;
import tgen.domain.output.ArrayInitExpr;
import tgen.domain.output.AssignStmt;
import tgen.domain.output.BlankLine;
import tgen.domain.output.CallExpr;
import tgen.domain.output.CastExpr;
import tgen.domain.output.ClassLiteral;
import tgen.domain.output.CodeUnit;
import tgen.domain.output.CommentKind;
import tgen.domain.output.CommentLine;
import tgen.domain.output.CommentStmt;
import tgen.domain.output.Expr;
import tgen.domain.output.ExprStmt;
import tgen.domain.output.FieldAccessExpr;
import tgen.domain.output.LiteralExpr;
import tgen.domain.output.LocalDeclStmt;
import tgen.domain.output.MarkerLine;
import tgen.domain.output.MethodDecl;
import tgen.domain.output.MethodRole;
import tgen.domain.output.NameRef;
import tgen.domain.output.NewArrayExpr;
import tgen.domain.output.NewExpr;
import tgen.domain.output.NullLiteral;
import tgen.domain.output.QualifiedRef;
import tgen.domain.output.Stmt;
import tgen.domain.output.SyntaxFeature;
import tgen.domain.output.TypeDecl;
import tgen.domain.plan.ArgumentSpec;
import tgen.domain.plan.AssertLevel;
import tgen.domain.plan.AuxVariable;
import tgen.domain.plan.CaseKind;
import tgen.domain.plan.DisabledMarker;
import tgen.domain.plan.InstantiationKind;
import tgen.domain.plan.InstantiationSpec;
import tgen.domain.plan.LedgerSummary;
import tgen.domain.plan.PlaceholderInfo;
import tgen.domain.plan.SetupStep;
import tgen.domain.plan.TestCase;
import tgen.domain.plan.TestClassPlan;
import tgen.domain.plan.TodoNote;
import tgen.domain.plan.ValueSpec;
import tgen.domain.plan.ValueSpecVisitor;
import tgen.spi.PlanFragment;

/**
 * 클래스-수준 {@link TestClassPlan} 을 출력 코드 모델 {@link CodeUnit} 으로 변환한다.
 *
 * <h3>책임 범위</h3>
 *
 * <ul>
 *   <li>{@link TestClassPlan} 전체에서 {@link CodeUnit} 한 채로 조립.
 *   <li>각 케이스 → 한 {@link MethodDecl}(PLACEHOLDER 는 dialect 의 비활성 어노테이션 부착).
 *   <li>{@link PlanFragment} 의 {@link PlanFragment#testMethods()} 를 먼저, {@link
 *       PlanFragment#helperMethods()} 를 그 뒤에, 케이스 메서드 다음에 부착한다.
 *   <li>{@link #gate(Stmt)} / {@link #gate(Expr)} — 노드가 사용하는 {@link SyntaxFeature} 가
 *       정책에서 허용되는지 검사하는 게이트. 본 빌더가 만드는 노드와 프래그먼트 메서드 본문은 모두
 *       게이트를 통과한다.
 * </ul>
 *
 * <h3>케이스별 본문 조립 규칙</h3>
 *
 * <ul>
 *   <li><b>GENERATED</b> — 수신자·인자 변수 선언, 설정 단계, 대상 메서드 호출식을 둔다. 단정
 *       수준이 NOT_NULL 이면 반환값 단언을 채우라는 {@code // TODO} 주석을 덧붙인다. 기대 예외는
 *       테스트 어노테이션으로 표현한다.
 *   <li><b>PLACEHOLDER</b> — {@code // TODO} 주석 뒤에 같은 호출 골격을 두되 단언 주석은 두지
 *       않는다.
 * </ul>
 *
 * <h3>임포트 정책</h3>
 *
 * <ul>
 *   <li>테스트 임포트는 항상, 비활성 임포트는 PLACEHOLDER 케이스(또는 PLACEHOLDER_TEST 프래그먼트
 *       메서드)가 1개 이상일 때, 생명주기 임포트는 setUp/tearDown 본문이 있을 때만.
 *   <li>위 프레임워크 임포트는 이름순 정렬·중복 제거 후, {@link TestClassPlan#carriedImports()} 중
 *       static 이 아닌 것을 뒤에 덧붙인다.
 * </ul>
 *
 * <h3>마커</h3>
 *
 * 도구 버전과 대상(메서드 단위 계획이면 {@code 타입#메서드서술자}) 을 담은 {@link MarkerLine} 을
 * 부착한다.
 */
public final class PlanCodeModelBuilder {

    /**
     * Shared visibility set used for the generated class, the lifecycle methods and every case
     * method.
     */
    private static final Modifiers PUBLIC = publicModifiers();

    private final JUnitDialect dialect;
    private final LanguageLevelPolicy policy;

    /**
     * 빌더를 생성한다.
     *
     * @param dialect 테스트 프레임워크 dialect. 임포트·어노테이션 선택에 사용
     * @param policy 언어 기능 정책. {@link #gate(Stmt)}/{@link #gate(Expr)} 가
     *     노드가 사용한 {@link SyntaxFeature} 의 허용 여부 판정에 사용
     */
    public PlanCodeModelBuilder(JUnitDialect dialect, LanguageLevelPolicy policy) {
        // Both collaborators are checked eagerly so that a missing one fails at construction, not
        // partway through a build.
        if (dialect == null || policy == null) {
            throw new IllegalArgumentException("dialect·policy 는 null 일 수 없다");
        }
        this.dialect = dialect;
        this.policy = policy;
    }

    /**
     * 클래스-수준 계획을 {@link CodeUnit} 으로 변환한다.
     *
     * <p>{@link PlanFragment} 는 {@link TestClassPlan#contributions()} 에서만 받는다.
     *
     * @param plan 클래스-수준 계획. 케이스·생명주기·조립된 프래그먼트를 모두 포함
     * @param toolVersion 마커에 부착할 도구 버전 문자열. 빈 문자열은 거부.
     * @return 단일 {@code TypeDecl} 을 담은 {@link CodeUnit}
     * @throws IllegalArgumentException plan·toolVersion null/빈 문자열
     * @throws GenSyntaxNotAllowedException 본문이 사용한 SyntaxFeature 가 정책에서 허용되지 않음
     */
    public CodeUnit build(TestClassPlan plan, String toolVersion) {
        // Arguments are validated before any work, so a bad call produces no partial output.
        if (plan == null) {
            throw new IllegalArgumentException("plan 은 null 일 수 없다");
        }
        if (toolVersion == null || toolVersion.isEmpty()) {
            throw new IllegalArgumentException("toolVersion 은 null·빈 문자열일 수 없다");
        }
        // Placeholder detection looks at cases first; fragments are only scanned when no case
        // qualifies, and only their test methods count, never helper methods.
        boolean hasPlaceholder = false;
        for (TestCase c : plan.cases()) {
            if (c.kind() == CaseKind.PLACEHOLDER) {
                hasPlaceholder = true;
                break;
            }
        }
        if (!hasPlaceholder) {
            // contributions 에 PLACEHOLDER_TEST 가 있으면 동일하게 PLACEHOLDER 취급
            for (PlanFragment frag : plan.contributions().values()) {
                for (MethodDecl wm : frag.testMethods()) {
                    if (wm.role() == MethodRole.PLACEHOLDER_TEST) {
                        hasPlaceholder = true;
                        break;
                    }
                }
                // Exits the outer loop as well once one PLACEHOLDER_TEST method is found; one is
                // enough to need the disabled import.
                if (hasPlaceholder) break;
            }
        }
        // Imports and the marker are computed before the type; building the type may still throw
        // GenSyntaxNotAllowedException, in which case no CodeUnit is returned.
        List<ImportDecl> imports = collectImports(plan, hasPlaceholder);
        MarkerLine marker = new MarkerLine(toolVersion, markerTarget(plan), Optional.empty());
        TypeDecl type = buildType(plan);
        return new CodeUnit(marker, plan.packageName(), imports, type);
    }

    /**
     * 문 게이트 — 본문에 들어갈 문이 정책을 통과해야 함을 강제한다.
     *
     * <p>{@link Stmt#syntaxFeature()} 가 비어있으면 항상 통과. 채워져 있으면 그 {@link
     * SyntaxFeature} 가 정책에서 허용되는지 확인한다 — 불허용 시 {@link
     * GenSyntaxNotAllowedException} 을 던진다.
     *
     * @param s 본문에 삽입될 수 있는 문
     * @return 동일 stmt (호출 측 명시성 향상용)
     * @throws IllegalArgumentException s 가 null
     */
    public Stmt gate(Stmt s) {
        // Returns its argument unchanged so a call can wrap a node inline, as in
        // body.add(gate(...)).
        if (s == null) {
            throw new IllegalArgumentException("s 는 null 일 수 없다");
        }
        java.util.Optional<SyntaxFeature> f = s.syntaxFeature();
        // Only the single feature the statement reports is checked; a statement with no feature
        // always passes, whatever the policy.
        if (f.isPresent()
                && !policy.allows(f.get())) {
            throw new GenSyntaxNotAllowedException(f.get());
        }
        return s;
    }

    /**
     * 메서드 단위 게이트 — 메서드 선언부는 그대로 두고 본문 {@code Stmt} 를 {@link
     * #gate(Stmt)} 통과시킨 새 메서드를 돌려준다.
     *
     * @param m 메서드 선언
     * @return 새 {@link MethodDecl} (본문 stmt 가 게이트를 통과한 버전)
     * @throws IllegalArgumentException m 이 null
     */
    public MethodDecl gateMethod(MethodDecl m) {
        // Used for fragment methods that arrive already built, so their bodies get the same policy
        // check as statements this builder creates.
        if (m == null) {
            throw new IllegalArgumentException("m 은 null 일 수 없다");
        }
        // Statements are gated in body order, and the first disallowed one aborts the whole method
        // with GenSyntaxNotAllowedException.
        List<Stmt> gated = new ArrayList<>();
        for (Stmt s : m.body()) {
            gated.add(gate(s));
        }
        // Every other part of the declaration, including its role, is carried over unchanged; only
        // the body list is new.
        return new MethodDecl(
                m.comments(),
                m.annotations(),
                m.modifiers(),
                m.name(),
                m.parameters(),
                m.returnType(),
                m.throwsList(),
                gated,
                m.role());
    }

    /**
     * 표현식 게이트. 동작 규칙은 {@link #gate(Stmt)} 와 동일.
     *
     * @param e 본문에 삽입될 수 있는 표현식
     * @return 동일 expr
     * @throws IllegalArgumentException e 가 null
     */
    public Expr gate(Expr e) {
        // Same contract as the statement gate: an empty feature passes, and a feature the policy
        // rejects throws GenSyntaxNotAllowedException.
        if (e == null) {
            throw new IllegalArgumentException("e 는 null 일 수 없다");
        }
        java.util.Optional<SyntaxFeature> f = e.syntaxFeature();
        if (f.isPresent()
                && !policy.allows(f.get())) {
            throw new GenSyntaxNotAllowedException(f.get());
        }
        return e;
    }

    // -- 임포트 묶음 ------------------------------------------------------- //

    private List<ImportDecl> collectImports(TestClassPlan plan, boolean hasPlaceholder) {
        // TreeMap 으로 중복 제거 + 사전 정렬을 자연스럽게 처리한다.
        TreeMap<String, ImportDecl> framework = new TreeMap<>();
        // 테스트 임포트는 항상 1.
        ImportDecl testImport = dialect.testImport();
        // Keyed by import name, so a later put with the same name replaces the earlier entry
        // instead of adding a duplicate.
        framework.put(testImport.name(), testImport);
        // disabled 임포트: PLACEHOLDER 가 1개 이상일 때만.
        if (hasPlaceholder) {
            // If the dialect has no disabled import, nothing is added even when placeholders
            // exist.
            dialect.disabledImport().ifPresent(imp -> framework.put(imp.name(), imp));
        }
        // 생명주기 임포트: setUp/tearDown 의 어느 쪽이라도 1개 이상일 때만.
        boolean hasLifecycle = !plan.harness().setUp().isEmpty()
                || !plan.harness().tearDown().isEmpty();
        // Tied to the same emptiness test that lifecycleMethod uses, so lifecycle imports appear
        // exactly when at least one lifecycle method is emitted.
        if (hasLifecycle) {
            for (ImportDecl i : dialect.lifecycleImports()) {
                framework.put(i.name(), i);
            }
        }
        // 계획이 가져온 임포트 중 static 이 아닌 것만 프레임워크 임포트 뒤에 덧붙인다.
        List<ImportDecl> out = new ArrayList<>(framework.values());
        // Carried imports keep plan order and are appended after the sorted framework block; they
        // are not sorted or deduplicated against it, and static ones are dropped.
        for (ImportDecl i : plan.carriedImports()) {
            if (!i.isStatic()) out.add(i);
        }
        return out;
    }

    /**
     * In method-unit mode the target is source name, then "#", then method name, then erased
     * descriptor; for type S, method m and descriptor D it becomes "S#mD". Otherwise it is just
     * the source name.
     */
    private static String markerTarget(TestClassPlan plan) {
        if (plan.unitMethod().isPresent()) {
            // 메서드 단위 모드: 대상 타입 이름 + "#" + 메서드 이름 + 소거된 서술자.
            return plan.target().sourceName()
                    + "#" + plan.unitMethod().get().name()
                    + plan.unitMethod().get().erasedDescriptor();
        }
        return plan.target().sourceName();
    }

    // -- 클래스 조립 ------------------------------------------------------- //

    private TypeDecl buildType(TestClassPlan plan) {
        // One SuppressWarnings annotation is added per plan entry, in plan order.
        List<CommentLine> doc = classDoc(plan);
        List<AnnotationUseModel> annotations = new ArrayList<>();
        for (String w : plan.suppressWarnings()) {
            annotations.add(suppressWarnings(w));
        }
        Optional<TypeRef> superclass = plan.harness().superclass();
        List<MethodDecl> methods = new ArrayList<>();
        // 생명주기 메서드는 본문이 비면 부착하지 않는다(임포트 정책과 일관).
        lifecycleMethod(plan.harness().setUp(), MethodRole.SET_UP,
                dialect.beforeEachAnnotation(), "setUp")
                .ifPresent(methods::add);
        // tearDown is added after setUp, so the lifecycle methods always come first in the class,
        // ahead of any test method.
        lifecycleMethod(plan.harness().tearDown(), MethodRole.TEAR_DOWN,
                dialect.afterEachAnnotation(), "tearDown")
                .ifPresent(methods::add);
        // 본 빌더가 조립한 케이스 메서드 먼저, 외부 PlanFragment 의
        // 메서드(testMethods 우선 → helperMethods 후행) 가 그 뒤.
        for (TestCase c : plan.cases()) {
            // Case methods are built directly and gated statement by statement inside
            // callSequence, so they are not passed through gateMethod.
            methods.add(buildMethod(plan, c));
        }
        // Two separate passes: every fragment's test methods come before any fragment's helper
        // methods. With fragments A and B the order is A tests, B tests, A helpers, B helpers,
        // following the iteration order of the contributions map.
        for (PlanFragment frag : plan.contributions().values()) {
            for (MethodDecl wm : frag.testMethods()) {
                methods.add(gateMethod(wm));
            }
        }
        for (PlanFragment frag : plan.contributions().values()) {
            for (MethodDecl hm : frag.helperMethods()) {
                methods.add(gateMethod(hm));
            }
        }
        return new TypeDecl(
                doc,
                annotations,
                PUBLIC,
                plan.testClassName(),
                superclass,
                List.of(),
                methods);
    }

    /**
     * Returns empty for an empty body, so no annotated, empty setUp or tearDown is ever emitted. A
     * non-empty body is gated statement by statement, and the method declares the dialect's throws
     * type like the test methods do.
     */
    private Optional<MethodDecl> lifecycleMethod(
            List<Stmt> body,
            MethodRole role,
            Optional<AnnotationUseModel> annotation,
            String name) {
        if (body.isEmpty()) return Optional.empty();
        List<Stmt> gated = new ArrayList<>();
        for (Stmt s : body) {
            gated.add(gate(s));
        }
        // When the dialect has no before- or after-each annotation, the method is emitted with no
        // annotation at all.
        List<AnnotationUseModel> anns = annotation.map(List::of).orElse(List.of());
        return Optional.of(new MethodDecl(
                List.of(),
                anns,
                PUBLIC,
                name,
                List.of(),
                Optional.empty(),
                List.of(dialect.throwsType()),
                gated,
                role));
    }

    /**
     * The second line sums runnable and placeholder counts for the total; with 3 runnable and 2
     * placeholder methods it reports 5, then the branch case count and its GENERATED, PLACEHOLDER
     * and NOT_ANALYZED split.
     */
    private List<CommentLine> classDoc(TestClassPlan plan) {
        LedgerSummary sum = plan.ledgerSummary();
        List<CommentLine> doc = new ArrayList<>();
        doc.add(what(plan.target().sourceName() + " 의 테스트 (자동 생성)"));
        doc.add(what("테스트 메소드 " + (sum.runnableTestMethods() + sum.placeholderTestMethods())
                + "개(실행 가능 " + sum.runnableTestMethods()
                + ", 자리표시 " + sum.placeholderTestMethods()
                + ") / 분기 케이스 " + sum.branchCaseCount()
                + "개(GENERATED " + sum.generatedCaseCount()
                + ", PLACEHOLDER " + sum.placeholderCaseCount()
                + ", NOT_ANALYZED " + sum.notAnalyzedCaseCount() + ")"));
        doc.add(why("이 테스트는 각 분기로 들어가는 입력을 주고 호출까지만 한다."));
        doc.add(why("결과의 옳고 그름은 TODO 를 채워야 검증된다."));
        // Class notes are sanitized, unlike the fixed lines above, and each keeps its reason
        // attached.
        for (TodoNote n : plan.classNotes()) {
            doc.add(new CommentLine(CommentKind.INFO, sanitizeComment(n.text()), Optional.of(n.reason())));
        }
        return doc;
    }

    // -- 메서드 조립 (MethodRole.TEST) ------------------------------------- //

    private MethodDecl buildMethod(TestClassPlan plan, TestCase c) {
        // A PLACEHOLDER case must carry placeholder info; without it the build fails with
        // IllegalArgumentException naming the test method.
        boolean placeholder = c.kind() == CaseKind.PLACEHOLDER;
        List<CommentLine> comments = methodComments(c);
        List<AnnotationUseModel> annotations = new ArrayList<>();
        if (placeholder) {
            PlaceholderInfo info = c.placeholder()
                    .orElseThrow(() -> new IllegalArgumentException(
                            "PLACEHOLDER 인데 placeholder 정보가 없다: " + c.testMethodName()));
            String reasonText = disabledReasonText(info);
            // The disabled annotation, when the dialect has one, is added before the test
            // annotation, so it comes first on the method.
            Optional<AnnotationUseModel> disabled = disabledFor(info.marker(), reasonText);
            disabled.ifPresent(annotations::add);
        }
        annotations.add(testAnnotation(c));
        // 자리표시 케이스는 비활성 어노테이션 + 단언 없는 호출 골격, 생성 케이스는 호출 + 단정 수준에 따른 TODO.
        MethodRole role = placeholder ? MethodRole.PLACEHOLDER_TEST : MethodRole.TEST;
        List<Stmt> body = placeholder ? placeholderBody(plan, c) : generatedBody(plan, c);
        return new MethodDecl(
                comments,
                annotations,
                PUBLIC,
                c.testMethodName(),
                List.of(),
                Optional.empty(),
                List.of(dialect.throwsType()),
                body,
                role);
    }

    /**
     * An expected exception is expressed through the test annotation only for non-placeholder
     * cases; a disabled placeholder always gets the plain test annotation.
     */
    private AnnotationUseModel testAnnotation(TestCase c) {
        Optional<TypeRef> expected = c.expectation().expectedException();
        if (expected.isPresent() && c.kind() != CaseKind.PLACEHOLDER) {
            return dialect.testAnnotationExpecting(expected.get());
        }
        return dialect.testAnnotation();
    }

    private List<CommentLine> methodComments(TestCase c) {
        List<CommentLine> out = new ArrayList<>();
        String what = "대상: " + c.targetMethod().name();
        if (!c.description().isEmpty()) {
            what += " / " + c.description();
        }
        out.add(what(sanitizeComment(what)));
        for (Map.Entry<String, String> e : c.valueLegend().entrySet()) {
            out.add(why(sanitizeComment("값: " + e.getKey() + " = " + e.getValue())));
        }
        for (TodoNote n : c.todos()) {
            out.add(new CommentLine(CommentKind.TODO, sanitizeComment(n.text()), Optional.of(n.reason())));
        }
        return out;
    }

    private List<Stmt> placeholderBody(TestClassPlan plan, TestCase c) {
        List<Stmt> body = new ArrayList<>();
        body.add(gate(new CommentStmt(new CommentLine(
                CommentKind.TODO,
                "자리표시: 값을 정하지 못해 비활성. 아래 골격을 채우고 표식을 지울 것.",
                Optional.empty()))));
        body.addAll(callSequence(plan, c, /* withAssertion= */ false));
        return body;
    }

    private List<Stmt> generatedBody(TestClassPlan plan, TestCase c) {
        return callSequence(plan, c, /* withAssertion= */ true);
    }

    /**
     * Emission order is: receiver declaration, then for each argument its auxiliaries
     * (declaration, then setup) followed by the argument itself (declaration, then setup), a blank
     * line, and the call. For receiver r, and argument x with one auxiliary y, the result is:
     * declare r; declare y; y setup; declare x; x setup; blank; r.m(x).
     */
    private List<Stmt> callSequence(TestClassPlan plan, TestCase c, boolean withAssertion) {
        List<Stmt> body = new ArrayList<>();
        String receiverVar = plan.harness().receiverExpression();
        // 인자·보조 변수와 이름이 겹치면(파라미터 이름이 target 등) 수신자 이름 뒤에 '_' 를 붙인다.
        List<String> taken = new ArrayList<>();
        for (ArgumentSpec a : c.arguments()) {
            taken.add(a.variableName());
            a.auxiliaries().forEach(x -> taken.add(x.name()));
        }
        while (taken.contains(receiverVar)) receiverVar += "_";
        // 케이스 단위 수신자 오버라이드가 있으면 그쪽을 우선 사용.
        Optional<InstantiationSpec> receiver = c.receiverOverride().isPresent()
                ? c.receiverOverride() : plan.receiver();
        // The receiver variable name always comes from the harness (with the suffix above), even
        // when a case override supplies the instantiation.
        boolean hasReceiver = receiver.isPresent();
        if (hasReceiver) {
            TypeRef recvType = compilableName(receiver.get().type());
            body.add(gate(new LocalDeclStmt(recvType, receiverVar, Optional.of(instantiationExpr(receiver.get())), false)));
        }
        // 인자 변수 선언 — 인자마다 보조 변수 선언·설정을 먼저 두고, 이어서 인자 변수 선언·설정.
        // 호출에는 인자 변수 이름을 넘긴다. 모두 gate 통과.
        List<Expr> callArgs = new ArrayList<>();
        // Auxiliaries are declared before the argument so the argument's initializer or setup can
        // refer to them by name.
        for (ArgumentSpec a : c.arguments()) {
            for (AuxVariable aux : a.auxiliaries()) {
                body.add(gate(new LocalDeclStmt(compilableName(aux.declaredType()), aux.name(),
                        Optional.of(localInitExpr(aux.value())), false)));
                addSetup(body, aux.name(), aux.setup());
            }
            body.add(gate(new LocalDeclStmt(compilableName(a.declaredType()), a.variableName(),
                    Optional.of(localInitExpr(a.value())), false)));
            addSetup(body, a.variableName(), a.setup());
            // The call passes variable names, not the value expressions, so setup applied after
            // the declaration is visible to the call.
            callArgs.add(new NameRef(a.variableName()));
        }
        // 호출
        body.add(gate(new BlankLine()));
        // With no receiver spec the call has no qualifier and is emitted as a bare method name.
        Optional<Expr> target = hasReceiver
                ? Optional.of(new NameRef(receiverVar))
                : Optional.empty();
        // Both the call expression and its statement wrapper are gated, since each can report its
        // own feature.
        Expr call = gate(new CallExpr(target, c.targetMethod().name(), callArgs, List.of()));
        body.add(gate(new ExprStmt(call)));
        // 단언 안내 — 생성 테스트(withAssertion)에서만, 단정 수준이 NOT_NULL 일 때.
        if (withAssertion) {
            // The assertion hint is added only for generated cases whose level is NOT_NULL; other
            // levels get nothing after the call.
            if (c.expectation().level() == AssertLevel.NOT_NULL) {
                // 반환형을 해석하지 않으므로 단언 대신 TODO 주석을 둔다.
                body.add(gate(new CommentStmt(new CommentLine(
                        CommentKind.TODO,
                        "반환값 단언: 반환형을 지역 변수로 받아 Assert 로 확인할 것(반환형 미해석)",
                        Optional.empty()))));
            }
        }
        return body;
    }

    /**
     * 변수 선언의 초기화식. {@link ValueSpec.NullValue} 는 선언 타입이 있으므로 캐스트 없는
     * {@code null} 로 출력한다. 그 외 값은 {@link #valueExpr} 와 동일.
     */
    private Expr localInitExpr(ValueSpec v) {
        // Elsewhere the same null value goes through castedNull, because there is no declared type
        // to pick the overload.
        if (v instanceof ValueSpec.NullValue) {
            return new NullLiteral();
        }
        return valueExpr(v);
    }

    /**
     * Steps are emitted in list order. Setter and session-attribute steps address their own target
     * variable, while array, map, field and collection steps always act on varName. An unknown
     * step type aborts the build with IllegalStateException.
     */
    private void addSetup(List<Stmt> body, String varName, List<SetupStep> steps) {
        for (SetupStep step : steps) {
            if (step instanceof SetupStep.SetterCallStep setterStep) {
                body.add(gate(new ExprStmt(new CallExpr(
                        Optional.of(new NameRef(setterStep.targetVariable())),
                        setterStep.setter().name(),
                        List.of(valueExpr(setterStep.value())),
                        List.of()))));
            } else if (step instanceof SetupStep.ArrayElementStep arrayStep) {
                // The index becomes an int literal; index 2 with value v yields varName[2] = v.
                body.add(gate(new AssignStmt(
                        new ArrayAccessExpr(new NameRef(varName), new LiteralExpr(new ConstantValue.IntConst(arrayStep.index()),
                                new PrimitiveTypeRef(PrimitiveKind.INT))),
                        valueExpr(arrayStep.value()))));
            } else if (step instanceof SetupStep.MapPutStep mapStep) {
                body.add(gate(new ExprStmt(new CallExpr(
                        Optional.of(new NameRef(varName)),
                        "put",
                        List.of(valueExpr(mapStep.key()), valueExpr(mapStep.value())),
                        List.of()))));
            } else if (step instanceof SetupStep.FieldAssignStep fieldStep) {
                body.add(gate(new AssignStmt(
                        new FieldAccessExpr(new NameRef(varName), fieldStep.field()),
                        valueExpr(fieldStep.value()))));
            } else if (step instanceof SetupStep.CollectionAddStep addStep) {
                body.add(gate(new ExprStmt(new CallExpr(
                        Optional.of(new NameRef(varName)),
                        "add",
                        List.of(valueExpr(addStep.element())),
                        List.of()))));
            } else if (step instanceof SetupStep.SessionAttributeStep attrStep) {
                // session.setAttribute(String attributeName, Object value) 호출 생성.
                // 속성명은 문자열 리터럴로 출력한다.
                TypeRef stringType = new ClassTypeRef(new QualifiedName("java.lang", List.of("String")), List.of(), "java.lang.String", Origin.SOURCE);
                // The attribute name is written as a String literal, followed by the converted
                // value.
                body.add(gate(new ExprStmt(new CallExpr(
                        Optional.of(new NameRef(attrStep.targetVariable())),
                        "setAttribute",
                        List.of(
                                new LiteralExpr(new ConstantValue.StringConst(attrStep.attributeName()), stringType),
                                valueExpr(attrStep.value())),
                        List.of()))));
            } else if (step instanceof SetupStep.UnsettableStep unsettableStep) {
                // 설정 불가 단계: 코드 대신 사유를 담은 TODO 주석을 둔다.
                body.add(gate(new CommentStmt(new CommentLine(
                        CommentKind.TODO,
                        sanitizeComment("설정 불가: " + unsettableStep.description()),
                        Optional.of(unsettableStep.why().reason())))));
            } else {
                // Reached only by a SetupStep type that none of the branches above handles.
                throw new IllegalStateException("알 수 없는 SetupStep 종류: " + step.getClass().getName());
            }
        }
    }

    // -- 표현식 조립 -------------------------------------------------------- //

    private Expr instantiationExpr(InstantiationSpec spec) {
        // All five constructor-style kinds produce the same new-expression from the spec's type
        // and converted constructor arguments; which class is instantiated is decided entirely by
        // spec.type().
        InstantiationKind kind = spec.kind();
        switch (kind) {
            case DEFAULT_CONSTRUCTOR:
            case CONSTRUCTOR_WITH_ARGS:
            case KNOWN_IMPLEMENTATION:
            case DISCOVERED_SUBCLASS:
            case FRAMEWORK_MOCK:
                return new NewExpr(compilableName(spec.type()), ctorArgs(spec), Optional.empty());
            case STATIC_FACTORY: {
                // The factory expression is required and used verbatim as a qualified reference;
                // it is not parsed or checked.
                String expr = spec.factoryExpression()
                        .orElseThrow(() -> new IllegalArgumentException(
                                "STATIC_FACTORY 인데 factoryExpression 이 없다"));
                return new QualifiedRef(expr);
            }
            case ENUM_FIRST_CONSTANT: {
                // Without an explicit expression this falls back to Type.values()[0].
                Optional<String> expr = spec.factoryExpression();
                if (expr.isPresent()) {
                    return new QualifiedRef(expr.get());
                }
                return new ArrayAccessExpr(
                        new CallExpr(Optional.of(new QualifiedRef(compilableName(spec.type()).asWritten())),
                                "values", List.of(), List.of()),
                        new LiteralExpr(new ConstantValue.IntConst(0), new PrimitiveTypeRef(PrimitiveKind.INT)));
            }
            case NULL_FALLBACK:
                // The receiver becomes a null cast to its type, so the declaration still compiles.
                return castedNull(spec.type());
            case INNER_VIA_OUTER:
            case ANONYMOUS_SUBCLASS:
            // These kinds throw UnsupportedOperationException instead of producing code.
            case CONTEXT_BEAN:
                // 이 빌더가 다루지 않는 생성 방식 — 조용히 넘기지 않고 예외로 드러낸다.
                throw new UnsupportedOperationException(
                        "I-9 범위 InstantiationKind(수신): " + kind
                                + " — 하네스/정규화가 넓힌다");
            default:
                throw new IllegalStateException("알 수 없는 InstantiationKind: " + kind);
        }
    }

    /**
     * Arguments are converted in order through the same visitor, so nested new-instance values
     * recurse back into instantiationExpr.
     */
    private List<Expr> ctorArgs(InstantiationSpec spec) {
        List<Expr> args = new ArrayList<>();
        for (ValueSpec v : spec.constructorArgs()) {
            args.add(valueExpr(v));
        }
        return args;
    }

    private Expr valueExpr(ValueSpec v) {
        // Every value conversion except the uncast null in local initializers goes through this
        // single visitor.
        return v.accept(valueVisitor);
    }

    /**
     * Kept as an instance field because its branches call instance methods such as
     * instantiationExpr; it is initialized when the builder is constructed.
     */
    private final ValueSpecVisitor<Expr> valueVisitor = new ValueSpecVisitor<>() {
        @Override
        public Expr visitLiteral(ValueSpec.LiteralValue v) {
            // Literals share literalExpr with defaults, so byte and short values get the same
            // cast.
            return literalExpr(v.value(), v.asType());
        }

        @Override
        public Expr visitConstantRef(ValueSpec.ConstantRefValue v) {
            return new QualifiedRef(v.referenceText());
        }

        @Override
        public Expr visitEnumConstant(ValueSpec.EnumConstantValue v) {
            // Written as the enum type's source name, a dot, and the constant name.
            return new QualifiedRef(
                    v.enumType().sourceName() + "." + v.constant());
        }

        @Override
        public Expr visitDefault(ValueSpec.DefaultValue v) {
            return literalExpr(v.value(), v.type());
        }

        @Override
        public Expr visitNewInstance(ValueSpec.NewInstanceValue v) {
            return instantiationExpr(v.spec());
        }

        @Override
        public Expr visitCollection(ValueSpec.CollectionValue v) {
            // Creates an instance of the implementation type with no type arguments; elements, if
            // any, are passed as java.util.Arrays.asList(...), other contents are added later by
            // setup steps such as add or put.
            TypeRef implRef = new ClassTypeRef(
                    v.implementation(), List.of(),
                    v.implementation().sourceName(), Origin.SOURCE);
            List<Expr> elems = new ArrayList<>();
            v.elements().forEach(e -> elems.add(valueExpr(e)));
            return new NewExpr(implRef, elems.isEmpty() ? List.of() : List.of(new CallExpr(
                    Optional.of(new QualifiedRef("java.util.Arrays")), "asList", elems, List.of())), Optional.empty());
        }

        @Override
        public Expr visitArray(ValueSpec.ArrayValue v) {
            // An empty array becomes new T[0] rather than an empty initializer.
            if (v.elements().isEmpty()) {
                return new NewArrayExpr(v.componentType(), List.of(0));
            }
            List<Expr> elems = new ArrayList<>();
            for (ValueSpec e : v.elements()) {
                elems.add(valueExpr(e));
            }
            return new ArrayInitExpr(v.componentType(), elems);
        }

        // For an Integer wrapper holding 5 this yields Integer.valueOf(5), with the literal typed
        // as the primitive that primitiveOfWrapper derives; Byte and Short get literalExpr's cast,
        // as in Byte.valueOf((byte) 0).
        @Override
        public Expr visitWrapper(ValueSpec.WrapperValue v) {
            // 래퍼 타입의 `valueOf(원시 리터럴)` 호출로 출력한다.
            Expr literal = literalExpr(
                    v.value(), primitiveOfWrapper(v.wrapperType()));
            return new CallExpr(
                    Optional.of(new QualifiedRef(v.wrapperType().asWritten())),
                    "valueOf",
                    List.of(literal),
                    List.of());
        }

        @Override
        public Expr visitVariableRef(ValueSpec.VariableRefValue v) {
            return new NameRef(v.variableName());
        }

        @Override
        public Expr visitClassLiteral(ValueSpec.ClassLiteralValue v) {
            return new ClassLiteral(v.type());
        }

        @Override
        public Expr visitNull(ValueSpec.NullValue v) {
            return castedNull(v.type());
        }
    };

    /**
     * 무타입 {@code null} 을 타입 이름으로 캐스팅한 표현식 — {@code (pkg.Type) null}. 오버로드가 같은
     * 원소 개수의 다른 시그니처와 겹쳐도 호출이 모호해지지 않게 한다. 클래스 타입이 아니면 캐스팅하지
     * 않은 평이한 {@code null} 을 돌려준다.
     */
    private static Expr castedNull(TypeRef type) {
        // The cast type is rebuilt with no type arguments, so a generic class is cast to its raw
        // name.
        if (type instanceof ClassTypeRef c) {
            // 캐스트에는 이름의 sourceName 표기를 쓴다 — 이 타입이 임포트되지 않아도 컴파일되도록.
            TypeRef fqcn = new ClassTypeRef(
                    c.name(), List.of(), c.name().sourceName(), c.resolvedBy());
            return new CastExpr(fqcn, new NullLiteral());
        }
        // Types that are not class types, such as primitives, get a plain null with no cast.
        return new NullLiteral();
    }

    /**
     * 해석된 클래스 타입을 임포트 없이 컴파일되는 표기로 바꾼다 — 소스가 import 로 쓴 이름({@code Money})은
     * 테스트에 그 import 가 없으므로 전체 이름({@code org.money.Money})으로 적는다. java.lang 의 최상위
     * 타입만 단순 이름으로 둔다. 타입 인자·와일드카드 경계·배열 요소도 같이 바꾸고, 그 밖의 타입은 그대로.
     */
    private static TypeRef compilableName(TypeRef type) {
        if (type instanceof ArrayTypeRef a) {
            TypeRef component = compilableName(a.component());
            return new ArrayTypeRef(component, component.asWritten() + "[]");
        }
        if (type instanceof WildcardTypeRef w) {
            return new WildcardTypeRef(w.boundKind(), w.bound().map(PlanCodeModelBuilder::compilableName));
        }
        if (!(type instanceof ClassTypeRef c)) {
            return type;
        }
        List<TypeRef> args = new ArrayList<>();
        for (TypeRef t : c.typeArguments()) args.add(compilableName(t));
        boolean javaLang = "java.lang".equals(c.name().packageName()) && c.name().simpleNames().size() == 1;
        StringBuilder written = new StringBuilder(javaLang ? c.name().simpleNames().get(0) : c.name().sourceName());
        if (!args.isEmpty()) {
            written.append('<');
            for (int i = 0; i < args.size(); i++) written.append(i > 0 ? ", " : "").append(args.get(i).asWritten());
            written.append('>');
        }
        return new ClassTypeRef(c.name(), args, written.toString(), c.resolvedBy());
    }

    /**
     * For a byte or short type the literal is wrapped in a cast to that primitive; every other
     * type yields the bare literal.
     */
    private static Expr literalExpr(ConstantValue value, TypeRef type) {
        // byte/short 원시는 캐스트 — 정수형 상수를 작은 정수형으로.
        if (type instanceof PrimitiveTypeRef p
                && (p.kind() == PrimitiveKind.BYTE || p.kind() == PrimitiveKind.SHORT)) {
            return new CastExpr(type, new LiteralExpr(value, type));
        }
        return new LiteralExpr(value, type);
    }

    private static PrimitiveTypeRef primitiveOfWrapper(TypeRef wrapper) {
        // Matches on the suffix of the written name, so "java.lang.Long" yields LONG. Integer is
        // tested first, and any name matching none of the suffixes falls back to INT.
        String w = wrapper.asWritten();
        if (w.endsWith("Integer")) return new PrimitiveTypeRef(PrimitiveKind.INT);
        if (w.endsWith("Long")) return new PrimitiveTypeRef(PrimitiveKind.LONG);
        if (w.endsWith("Short")) return new PrimitiveTypeRef(PrimitiveKind.SHORT);
        if (w.endsWith("Byte")) return new PrimitiveTypeRef(PrimitiveKind.BYTE);
        if (w.endsWith("Character")) return new PrimitiveTypeRef(PrimitiveKind.CHAR);
        if (w.endsWith("Boolean")) return new PrimitiveTypeRef(PrimitiveKind.BOOLEAN);
        if (w.endsWith("Float")) return new PrimitiveTypeRef(PrimitiveKind.FLOAT);
        if (w.endsWith("Double")) return new PrimitiveTypeRef(PrimitiveKind.DOUBLE);
        return new PrimitiveTypeRef(PrimitiveKind.INT);
    }

    // -- 자리표시 어노테이션 ----------------------------------------------- //

    private static String disabledReasonText(PlaceholderInfo info) {
        // 비활성 어노테이션의 사유 인자에는 "코드: 메시지" 한 줄만, 80자를 넘으면 줄여서 부여.
        String code = info.reason().reason().code();
        // A null message becomes empty, so the text is just the code followed by ": ".
        String msg = info.reason().message() == null ? "" : info.reason().message();
        String text = code + ": " + msg;
        // Texts over 80 characters are cut to 77 and given "...", so the result is exactly 80; a
        // 100-character text keeps its first 77.
        if (text.length() > 80) {
            text = text.substring(0, 77) + "...";
        }
        return text;
    }

    /**
     * Only the dialect and the reason text determine the result; the dialect may return empty, in
     * which case no disabled annotation is added.
     */
    private Optional<AnnotationUseModel> disabledFor(DisabledMarker marker, String reasonText) {
        // marker 종류와 무관하게 dialect 의 비활성 어노테이션 하나로 통일한다.
        return dialect.disabledAnnotation(reasonText);
    }

    // -- 안전 변환 --------------------------------------------------------- //

    private static String sanitizeComment(String text) {
        // Turns null into an empty comment rather than failing.
        if (text == null) return "";
        return text.replace("*/", "* /")
                .replace("\r\n", " ")
                .replace("\r", " ")
                .replace("\n", " ")
                // 주석 속 유니코드 이스케이프가 자바 컴파일러에 해석되지 않도록 끊는다.
                .replace("\\u", "\\ u");
    }

    /**
     * Builds SuppressWarnings with its value member set to the given string as a String literal.
     */
    private static AnnotationUseModel suppressWarnings(String value) {
        QualifiedName qn = new QualifiedName("java.lang", List.of("SuppressWarnings"));
        TypeRef type = new ClassTypeRef(qn, List.of(), "SuppressWarnings", Origin.SOURCE);
        TypeRef stringType = new ClassTypeRef(
                new QualifiedName("java.lang", List.of("String")), List.of(),
                "java.lang.String", Origin.SOURCE);
        return new AnnotationUseModel(
                type,
                Map.of("value", new LiteralExpr(new ConstantValue.StringConst(value), stringType)));
    }

    /**
     * WHAT lines carry no reason.
     */
    private static CommentLine what(String text) {
        return new CommentLine(CommentKind.WHAT, text, Optional.empty());
    }

    /**
     * WHY lines likewise carry no reason.
     */
    private static CommentLine why(String text) {
        return new CommentLine(CommentKind.WHY, text, Optional.empty());
    }

    /**
     * PUBLIC visibility with all seven boolean flags false.
     */
    private static Modifiers publicModifiers() {
        return new Modifiers(Visibility.PUBLIC, false, false, false, false, false, false, false);
    }
}
