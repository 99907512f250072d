/*
 * Supplies the JUnit 5 specific pieces of generated test code: annotation models, their imports,
 * assertion call expressions and the throws type for test methods. Every member returns newly
 * built immutable-looking model objects and keeps no state, so calls may come in any order.
 * Expected exceptions do not change the test annotation at all. Instead, expectThrows wraps the
 * caller's statements in an anonymous Executable passed to Assertions.assertThrows. The nested
 * QualifiedName constants are combined with simpleRef so annotations carry their short names,
 * while the matching ImportDecl entries are built from the same API prefix.
 */
package tgen.algo.codegen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.algo.framework.CompatibilityFacts;
import tgen.domain.body.ConstantValue;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.Modifiers;
import tgen.domain.code.TypeRef;
import tgen.domain.code.Visibility;
import tgen.domain.common.Origin;
import tgen.domain.common.QualifiedName;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.output.AnnotationUseModel;
import tgen.domain.output.AnonymousClassExpr;
import tgen.domain.output.CallExpr;
import tgen.domain.output.ClassLiteral;
import tgen.domain.output.Expr;
import tgen.domain.output.ExprStmt;
import tgen.domain.output.LiteralExpr;
import tgen.domain.output.MethodDecl;
import tgen.domain.output.MethodRole;
import tgen.domain.output.QualifiedRef;
import tgen.domain.output.Stmt;

/**
 * JUnit 5(Jupiter) {@link JUnitDialect} 구현체.
 *
 * <p>모든 메서드는 고정된 {@code org.junit.jupiter.api} FQN 에서만 파생한다. 기대 예외는 어노테이션이 아니라
 * {@code Assertions.assertThrows} 호출로 표기하며, {@code assertTrue}/{@code assertNotNull}은 정적 import를
 * 요구하지 않도록 {@code Assertions.<m>} 로 한정한다.
 */
public final class JupiterDialect implements JUnitDialect {

    /**
     * All annotation names, import strings and the Assertions and Executable names are built from
     * this prefix, so the names and their imports stay consistent.
     */
    private static final String API = "org.junit.jupiter.api";

    private static final QualifiedName TEST_ANNOTATION = new QualifiedName(API, List.of("Test"));
    private static final QualifiedName DISABLED_ANNOTATION = new QualifiedName(API, List.of("Disabled"));
    private static final QualifiedName BEFORE_EACH = new QualifiedName(API, List.of("BeforeEach"));
    private static final QualifiedName AFTER_EACH = new QualifiedName(API, List.of("AfterEach"));
    private static final String ASSERTIONS_FQN = API + ".Assertions";
    private static final String EXECUTABLE_FQN = API + ".function.Executable";

    /**
     * Type of the reason literal in disabledAnnotation; unlike simpleRef it passes the full dotted
     * name as its third argument.
     */
    private static final TypeRef STRING_TYPE =
            new ClassTypeRef(new QualifiedName("java.lang", List.of("String")), List.of(), "java.lang.String", Origin.SOURCE);
    /**
     * Used only as the type of the anonymous class built in expectThrows.
     */
    private static final TypeRef EXECUTABLE_TYPE =
            new ClassTypeRef(new QualifiedName("org.junit.jupiter.api.function", List.of("Executable")), List.of(),
                    EXECUTABLE_FQN, Origin.SOURCE);

    @Override
    public boolean supports(JUnitVersion version) {
        // Any other JUnitVersion gives false, so this dialect answers only for JUNIT5.
        return version == JUnitVersion.JUNIT5;
    }

    @Override
    public int minimumTargetJdkFeature() {
        return CompatibilityFacts.JUPITER_JDK_LOWER_BOUND;
    }

    @Override
    public AnnotationUseModel testAnnotation() {
        // An empty member map yields the bare annotation; testAnnotationExpecting reuses this
        // result unchanged.
        return new AnnotationUseModel(simpleRef("Test", TEST_ANNOTATION), Map.of());
    }

    @Override
    public AnnotationUseModel testAnnotationExpecting(TypeRef exceptionType) {
        if (exceptionType == null) {
            throw new IllegalArgumentException("exceptionType 은 null 일 수 없다");
        }
        // JUnit 5는 기대 예외를 어노테이션이 아니라 Assertions.assertThrows 로 표기한다 —
        // 어노테이션은 항상 파라미터 없는 @Test. 실제 예외 검사는 expectThrows 가 내보낸다.
        return testAnnotation();
    }

    @Override
    public ImportDecl testImport() {
        // Pairs with testAnnotation, whose reference carries only the simple name Test.
        return new ImportDecl(API + ".Test", false, false);
    }

    @Override
    public Optional<AnnotationUseModel> disabledAnnotation(String reasonText) {
        // A null reason is rejected. Any other text becomes a String-typed literal under the
        // single member "value", so "slow" yields a value member holding the literal "slow".
        if (reasonText == null) {
            throw new IllegalArgumentException("reasonText 는 null 일 수 없다");
        }
        return Optional.of(new AnnotationUseModel(simpleRef("Disabled", DISABLED_ANNOTATION),
                Map.of("value", new LiteralExpr(new ConstantValue.StringConst(reasonText), STRING_TYPE))));
    }

    @Override
    public Optional<ImportDecl> disabledImport() {
        // Always present for Jupiter, matching disabledAnnotation, which also always returns a
        // value.
        return Optional.of(new ImportDecl(API + ".Disabled", false, false));
    }

    @Override
    public Optional<AnnotationUseModel> beforeEachAnnotation() {
        return Optional.of(new AnnotationUseModel(simpleRef("BeforeEach", BEFORE_EACH), Map.of()));
    }

    @Override
    public Optional<AnnotationUseModel> afterEachAnnotation() {
        return Optional.of(new AnnotationUseModel(simpleRef("AfterEach", AFTER_EACH), Map.of()));
    }

    @Override
    public List<ImportDecl> lifecycleImports() {
        // Both lifecycle imports come back together, BeforeEach first, whether or not the caller
        // uses both annotations.
        return List.of(new ImportDecl(API + ".BeforeEach", false, false),
                new ImportDecl(API + ".AfterEach", false, false));
    }

    @Override
    public Expr assertNotNull(Expr value) {
        if (value == null) {
            throw new IllegalArgumentException("value 는 null 일 수 없다");
        }
        return new CallExpr(Optional.of(new QualifiedRef(ASSERTIONS_FQN)), "assertNotNull", List.of(value), List.of());
    }

    @Override
    public Expr assertTrue(Expr condition, Expr message) {
        if (condition == null || message == null) {
            throw new IllegalArgumentException("condition·message 는 null 일 수 없다");
        }
        // Condition comes first and message second, the argument order of
        // Assertions.assertTrue(boolean, String).
        return new CallExpr(Optional.of(new QualifiedRef(ASSERTIONS_FQN)), "assertTrue", List.of(condition, message), List.of());
    }

    @Override
    public List<Stmt> expectThrows(TypeRef exceptionType, List<Stmt> callBody) {
        // An empty body is rejected as well as null, so the generated execute method always has at
        // least one statement.
        if (exceptionType == null || callBody == null || callBody.isEmpty()) {
            throw new IllegalArgumentException("exceptionType·callBody 는 null·빈 값일 수 없다");
        }
        // Assertions.assertThrows(X.class, ...) — 호출 본문은 람다가 아니라 Executable 익명 클래스로 표기한다.
        TypeRef throwableType = new ClassTypeRef(new QualifiedName("java.lang", List.of("Throwable")), List.of(),
                "java.lang.Throwable", Origin.SOURCE);
        // execute declares throws Throwable, as Executable.execute does, so checked exceptions
        // inside the body need no handling. List.copyOf detaches the body from the caller's list.
        MethodDecl execute = new MethodDecl(
                List.of(), List.of(), new Modifiers(Visibility.PUBLIC, false, false, false, false, false, false, false),
                "execute", List.of(), Optional.empty(), List.of(throwableType), List.copyOf(callBody), MethodRole.HELPER);
        AnonymousClassExpr executable = new AnonymousClassExpr(EXECUTABLE_TYPE, List.of(execute));
        // The class literal comes first, then the Executable, so the arguments are
        // assertThrows(X.class, new Executable() { ... }), and the returned value is discarded as
        // a plain statement.
        Expr call = new CallExpr(Optional.of(new QualifiedRef(ASSERTIONS_FQN)), "assertThrows",
                List.of(new ClassLiteral(exceptionType), executable), List.of());
        // Always a single statement, returned in a mutable list that the caller may extend.
        List<Stmt> out = new ArrayList<>();
        out.add(new ExprStmt(call));
        return out;
    }

    @Override
    public TypeRef throwsType() {
        return simpleRef("Exception", new QualifiedName("java.lang", List.of("Exception")));
    }

    /**
     * Builds a reference with no type arguments and Origin.SOURCE, passing the short name such as
     * Test as its third argument.
     */
    private static ClassTypeRef simpleRef(String simpleName, QualifiedName fqn) {
        return new ClassTypeRef(fqn, List.of(), simpleName, Origin.SOURCE);
    }
}
