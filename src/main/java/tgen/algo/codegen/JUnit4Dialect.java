/*
 * Supplies the JUnit 4 building blocks a test generator needs: annotation models, import
 * declarations and assertion calls that reference org.junit types. Every annotation type is built
 * through simpleRef, so each carries both a simple name and its qualified name. Expected
 * exceptions are expressed by the expected attribute of @Test rather than by wrapping statements,
 * so expectThrows relies on testAnnotationExpecting. The class keeps no mutable state, and every
 * call builds fresh objects.
 */
package tgen.algo.codegen;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.ImportDecl;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Origin;
import tgen.domain.common.QualifiedName;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.output.AnnotationUseModel;
import tgen.domain.output.CallExpr;
import tgen.domain.output.ClassLiteral;
import tgen.domain.output.Expr;
import tgen.domain.output.LiteralExpr;
import tgen.domain.output.QualifiedRef;
import tgen.domain.output.Stmt;

/**
 * JUnit4 용 Dialect 구현.
 *
 * 1. 테스트·비활성·생명주기 어노테이션은 {@code org.junit} 패키지 어노테이션으로 구성한다.
 * 2. 단언은 표준 {@code org.junit.Assert} 정적 메서드 호출로 구성한다.
 */
public final class JUnit4Dialect implements JUnitDialect {

    /**
     * Each qualified name is a package plus a single simple-name segment, so Test becomes
     * org.junit plus [Test].
     */
    private static final QualifiedName TEST_ANNOTATION = new QualifiedName("org.junit", List.of("Test"));
    private static final QualifiedName IGNORE_ANNOTATION = new QualifiedName("org.junit", List.of("Ignore"));
    private static final QualifiedName BEFORE_ANNOTATION = new QualifiedName("org.junit", List.of("Before"));
    private static final QualifiedName AFTER_ANNOTATION = new QualifiedName("org.junit", List.of("After"));

    /**
     * Both assertion builders pass this string to QualifiedRef as the explicit qualifier of the
     * call.
     */
    private static final String ASSERT_FQN = "org.junit.Assert";
    private static final TypeRef STRING_TYPE = new ClassTypeRef(
        new QualifiedName("java.lang", List.of("String")), List.of(), "java.lang.String", Origin.SOURCE);

    /**{@inheritDoc} JUnit4 만 지원.*/
    @Override
    public boolean supports(JUnitVersion version) {
        // Only the JUNIT4 constant matches; any other version, and null, yields false.
        return version == JUnitVersion.JUNIT4;
    }

    /**{@inheritDoc} 최소 JDK 기능 레벨 = 5.*/
    @Override
    public int minimumTargetJdkFeature() {
        // Level 5 is also the lowest feature level that Java5BaselinePolicy accepts.
        return 5;
    }

    /**{@inheritDoc} {@code org.junit.Test} 단순 참조.*/
    @Override
    public AnnotationUseModel testAnnotation() {
        // The empty attribute map means plain @Test; testAnnotationExpecting adds the expected
        // attribute.
        return new AnnotationUseModel(simpleRef("Test", TEST_ANNOTATION), Map.of());
    }

    /**{@inheritDoc} {@code @Test(expected=...)} 형태.*/
    @Override
    public AnnotationUseModel testAnnotationExpecting(TypeRef exceptionType) {
        // Rejected up front so the caller gets IllegalArgumentException before any model is built.
        if (exceptionType == null) { throw new IllegalArgumentException("exceptionType 은 null 일 수 없다"); }
        // The expected attribute holds a class literal of the given type, e.g. a type for
        // IllegalStateException corresponds to @Test(expected = IllegalStateException.class).
        return new AnnotationUseModel(simpleRef("Test", TEST_ANNOTATION),
            Map.of("expected", new ClassLiteral(exceptionType)));
    }

    /**{@inheritDoc} {@code @Ignore(reason)} — Ignore 가 reason 을 받는다.*/
    @Override
    public Optional<AnnotationUseModel> disabledAnnotation(String reasonText) {
        // Only null is rejected; an empty reason is accepted.
        if (reasonText == null) { throw new IllegalArgumentException("reasonText 는 null 일 수 없다"); }
        // Always present for JUnit 4, since @Ignore takes a reason; the text goes into the value
        // attribute as a String constant literal typed by STRING_TYPE.
        return Optional.of(new AnnotationUseModel(simpleRef("Ignore", IGNORE_ANNOTATION),
            Map.of("value", new LiteralExpr(new ConstantValue.StringConst(reasonText), STRING_TYPE))));
    }

    /**{@inheritDoc} {@code import org.junit.Ignore}.*/
    @Override
    public Optional<ImportDecl> disabledImport() {
        // Always present, matching disabledAnnotation, which never returns empty here.
        return Optional.of(new ImportDecl("org.junit.Ignore", false, false));
    }

    /**{@inheritDoc} 생명주기 = {@code @Before}.*/
    @Override
    public Optional<AnnotationUseModel> beforeEachAnnotation() {
        return Optional.of(new AnnotationUseModel(simpleRef("Before", BEFORE_ANNOTATION), Map.of()));
    }

    /**{@inheritDoc} 생명주기 = {@code @After}.*/
    @Override
    public Optional<AnnotationUseModel> afterEachAnnotation() {
        return Optional.of(new AnnotationUseModel(simpleRef("After", AFTER_ANNOTATION), Map.of()));
    }

    /**{@inheritDoc} {@code org.junit.Before}·{@code org.junit.After}.*/
    @Override
    public List<ImportDecl> lifecycleImports() {
        // Both fixture imports are returned in before, after order, as an unmodifiable list.
        return List.of(
            new ImportDecl("org.junit.Before", false, false),
            new ImportDecl("org.junit.After", false, false));
    }

    /**{@inheritDoc} 블록은 그대로 본문에 들어가고
     * {@code @Test(expected)} 가 예외 발생을 단언한다.*/
    @Override
    public List<Stmt> expectThrows(TypeRef exceptionType, List<Stmt> callBody) {
        // Both arguments are validated even though exceptionType is not used below, because the
        // expectation lives in the @Test annotation; an empty callBody is rejected as well as
        // null.
        if (exceptionType == null || callBody == null || callBody.isEmpty()) {
            throw new IllegalArgumentException("exceptionType·callBody 는 null·빈 값일 수 없다");
        }
        // Statements are returned unwrapped; List.copyOf gives an unmodifiable copy, so later
        // changes to the caller's list do not reach the result, and a null element throws
        // NullPointerException.
        return List.copyOf(callBody);
    }

    /**{@inheritDoc} {@code throws Exception}.*/
    @Override
    public TypeRef throwsType() {
        // Declaring java.lang.Exception lets generated test methods contain calls that throw
        // checked exceptions.
        return simpleRef("Exception", new QualifiedName("java.lang", List.of("Exception")));
    }

    /**{@inheritDoc} {@code import org.junit.Test}.*/
    @Override
    public ImportDecl testImport() {
        return new ImportDecl("org.junit.Test", false, false);
    }

    /**{@inheritDoc} {@code org.junit.Assert.assertNotNull(instance)}.*/
    @Override
    public Expr assertNotNull(Expr instance) {
        if (instance == null) { throw new IllegalArgumentException("instance 는 null 일 수 없다"); }
        // The instance is the only argument; the trailing empty list is passed as is.
        return new CallExpr(Optional.of(new QualifiedRef(ASSERT_FQN)), "assertNotNull",
            List.of(instance), List.of());
    }

    /**{@inheritDoc} {@code org.junit.Assert.assertTrue(message, condition)} — JUnit4 는 message 가 선두 위치.*/
    @Override
    public Expr assertTrue(Expr condition, Expr message) {
        // Both are required; no variant without a message is built.
        if (condition == null || message == null) {
            throw new IllegalArgumentException("condition·message 는 null 일 수 없다");
        }
        // Arguments are swapped to message then condition, because JUnit 4 Assert.assertTrue takes
        // the message first, unlike this method's parameter order.
        return new CallExpr(Optional.of(new QualifiedRef(ASSERT_FQN)), "assertTrue",
            List.of(message, condition), List.of());
    }

    /**
     * Pairs the qualified name with the given simple name, an empty list and Origin.SOURCE; every
     * caller here passes the last segment of fqn as the simple name.
     */
    private static ClassTypeRef simpleRef(String simpleName, QualifiedName fqn) {
        return new ClassTypeRef(fqn, List.of(), simpleName, Origin.SOURCE);
    }
}
