/*
 * Holds an immutable description of a generated test class's harness: kind, style, optional
 * superclass, class annotations, fixture fields, the four lifecycle statement lists, framework
 * imports and the receiver expression. The constructor rejects any null argument and any null
 * element inside a list. It then stores unmodifiable copies, so a built spec does not change when
 * the caller later edits its own lists. The statement lists are checked and copied by the shared
 * helper copyStmts, while the other lists are checked inline and copied at the end.
 */
package tgen.domain.plan;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.TypeRef;
import tgen.domain.framework.HarnessKind;
import tgen.domain.output.Stmt;

/**
 * 테스트 "클래스" 구조(하네스) 명세.
 *
 * <p>클래스 애너테이션, 픽스처 필드, {@code setUp/tearDown/setUpClass/tearDownClass} 본문, 프레임워크 import,
 * 수신자 표현식을 모아 둔다. 목록은 모두 불변 복사본으로 보관하며 null 원소를 허용하지 않는다.
 * {@code receiverExpression}은 null·빈 문자열일 수 없다(기본 {@code "target"}).
 */
public record HarnessSpec(HarnessKind kind, HarnessStyle style, Optional<TypeRef> superclass, List<AnnotationSpec> classAnnotations,
                          List<FixtureField> fields, List<Stmt> setUp, List<Stmt> tearDown,
                          List<Stmt> setUpClass, List<Stmt> tearDownClass, List<ImportRequest> frameworkImports,
                          String receiverExpression) {

    /**
     * This is a full canonical constructor rather than a compact one. Each parameter is replaced
     * by its checked copy, and every field is then assigned explicitly.
     */
    public HarnessSpec(HarnessKind kind, HarnessStyle style, Optional<TypeRef> superclass,
                       List<AnnotationSpec> classAnnotations, List<FixtureField> fields, List<Stmt> setUp,
                       List<Stmt> tearDown, List<Stmt> setUpClass, List<Stmt> tearDownClass,
                       List<ImportRequest> frameworkImports, String receiverExpression) {
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (style == null) {
            throw new IllegalArgumentException("style 은 null 일 수 없다");
        }
        if (superclass == null) {
            throw new IllegalArgumentException("superclass 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (classAnnotations == null) {
            throw new IllegalArgumentException("classAnnotations 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Elements are checked one by one so that a null element fails with an
        // IllegalArgumentException naming this list, rather than the NullPointerException that
        // List.copyOf would throw later.
        for (AnnotationSpec a : classAnnotations) {
            if (a == null) {
                throw new IllegalArgumentException("classAnnotations 에 null 원소가 있다");
            }
        }
        if (fields == null) {
            throw new IllegalArgumentException("fields 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (FixtureField f : fields) {
            if (f == null) {
                throw new IllegalArgumentException("fields 에 null 원소가 있다");
            }
        }
        // These four calls check and copy in one step, so a null statement list is reported before
        // frameworkImports is examined.
        setUp = copyStmts(setUp, "setUp");
        tearDown = copyStmts(tearDown, "tearDown");
        setUpClass = copyStmts(setUpClass, "setUpClass");
        tearDownClass = copyStmts(tearDownClass, "tearDownClass");
        if (frameworkImports == null) {
            throw new IllegalArgumentException("frameworkImports 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (ImportRequest i : frameworkImports) {
            if (i == null) {
                throw new IllegalArgumentException("frameworkImports 에 null 원소가 있다");
            }
        }
        // Only null and the empty string are rejected; a blank value such as a single space
        // passes.
        if (receiverExpression == null || receiverExpression.isEmpty()) {
            throw new IllegalArgumentException("receiverExpression 은 null·빈 문자열일 수 없다(기본 \"target\")");
        }

        classAnnotations = List.copyOf(classAnnotations);
        fields = List.copyOf(fields);
        frameworkImports = List.copyOf(frameworkImports);
        this.kind = kind;
        this.style = style;
        this.superclass = superclass;
        this.classAnnotations = classAnnotations;
        this.fields = fields;
        this.setUp = setUp;
        this.tearDown = tearDown;
        this.setUpClass = setUpClass;
        this.tearDownClass = tearDownClass;
        this.frameworkImports = frameworkImports;
        this.receiverExpression = receiverExpression;
    }

    /**
     * Returns an unmodifiable copy of stmts. The name argument is used only in error messages, so
     * a null tearDown list fails with a message that begins with tearDown.
     */
    private static List<Stmt> copyStmts(List<Stmt> stmts, String name) {
        if (stmts == null) {
            throw new IllegalArgumentException(name + " 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (Stmt s : stmts) {
            if (s == null) {
                throw new IllegalArgumentException(name + " 에 null 원소가 있다");
            }
        }
        return List.copyOf(stmts);
    }
}
