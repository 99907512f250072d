/*
 * Static factories that build the syntax-tree nodes of generated test code, so callers can compose
 * expressions and declarations in one line each. Type helpers split a dotted class name at its
 * last dot into package and simple name. Literal helpers pair each constant with its matching type
 * reference. Expression helpers wrap one node each, and concat and baseUrlMethod show how they
 * nest into larger trees.
 */
package tgen.algo.web;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.Modifiers;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.code.Visibility;
import tgen.domain.common.Origin;
import tgen.domain.common.QualifiedName;
import tgen.domain.output.BinOp;
import tgen.domain.output.BinaryExpr;
import tgen.domain.output.CallExpr;
import tgen.domain.output.CastExpr;
import tgen.domain.output.CommentKind;
import tgen.domain.output.CommentLine;
import tgen.domain.output.ConditionalExpr;
import tgen.domain.output.Expr;
import tgen.domain.output.LiteralExpr;
import tgen.domain.output.MethodDecl;
import tgen.domain.output.MethodRole;
import tgen.domain.output.NameRef;
import tgen.domain.output.NewExpr;
import tgen.domain.output.NullLiteral;
import tgen.domain.output.QualifiedRef;
import tgen.domain.output.ReturnStmt;

/**
 * 생성 테스트 코드(tgen.domain.output) 구성 헬퍼.
 */
final class WebCode {

    /**
     * Throwing here means even reflective instantiation fails, so the class is only ever used
     * through its static members.
     */
    private WebCode() {
        throw new AssertionError("유틸 클래스 — 인스턴스화 금지");
    }

    /** {@code private static} 수식자. */
    static Modifiers privateStatic() {
        // Only the first boolean after the visibility is true, which this method's contract names
        // static; every other positional flag stays false.
        return new Modifiers(Visibility.PRIVATE, true, false, false, false, false, false, false);
    }

    /** 기준 URL 조회 헬퍼 메소드 — {@code System.getProperty("tgen.web.baseUrl", defaultUrl)}. */
    static MethodDecl baseUrlMethod(String baseUrlDefault) {
        // The generated body reads the property at test run time and falls back to the default
        // given at generation time, so the default is baked in as a string literal.
        ReturnStmt ret = new ReturnStmt(Optional.of(call(q("java.lang.System"), "getProperty",
                str("tgen.web.baseUrl"), str(baseUrlDefault))));
        CommentLine doc = new CommentLine(CommentKind.WHAT,
                "유틸이 생성한 보조 메소드: 기준 URL(실행 시 -Dtgen.web.baseUrl 로 바꿀 수 있다)", Optional.empty());
        // The helper has no parameters, returns java.lang.String built through type(), and carries
        // the HELPER role; its name is fixed text, not derived from any input.
        return new MethodDecl(List.of(doc), List.of(), privateStatic(), "tgenWebBaseUrl",
                List.of(), Optional.of(type("java.lang.String")), List.of(), List.of(ret), MethodRole.HELPER);
    }

    // ───── 타입 ─────

    /** 전체 클래스명 클래스 타입 참조(표시명 = 전체명). */
    static TypeRef type(String fqcn) {
        // Splitting at the last dot turns "java.lang.String" into package "java.lang" and simple
        // name "String"; a name with no dot gets an empty package and is kept whole as the simple
        // name.
        int i = fqcn.lastIndexOf('.');
        String pkg = i < 0 ? "" : fqcn.substring(0, i);
        String simple = i < 0 ? fqcn : fqcn.substring(i + 1);
        // The display text is the full input name, so generated code writes the qualified form;
        // type arguments are always an empty list.
        return new ClassTypeRef(new QualifiedName(pkg, List.of(simple)), List.of(), fqcn, Origin.SOURCE);
    }

    /** int 프리미티브 타입 참조. */
    static TypeRef intType() {
        return new PrimitiveTypeRef(PrimitiveKind.INT);
    }

    /** 표시명을 따로 지정한 클래스 타입 참조. */
    static TypeRef typeAs(String rawFqcn, String asWritten) {
        int i = rawFqcn.lastIndexOf('.');
        String pkg = i < 0 ? "" : rawFqcn.substring(0, i);
        String simple = i < 0 ? rawFqcn : rawFqcn.substring(i + 1);
        // The split uses rawFqcn exactly as type() does, while asWritten only sets the display
        // text; the type argument list stays empty whatever asWritten contains.
        return new ClassTypeRef(new QualifiedName(pkg, List.of(simple)), List.of(), asWritten, Origin.SOURCE);
    }

    // ───── 리터럴·파라미터 ─────

    /** 문자열 리터럴. */
    static Expr str(String value) {
        return new LiteralExpr(new ConstantValue.StringConst(value), type("java.lang.String"));
    }

    /** int 리터럴. */
    static Expr intLit(int value) {
        return new LiteralExpr(new ConstantValue.IntConst(value), intType());
    }

    /** boolean 리터럴. */
    static Expr bool(boolean value) {
        return new LiteralExpr(new ConstantValue.BooleanConst(value),
                new PrimitiveTypeRef(PrimitiveKind.BOOLEAN));
    }

    /** 메소드 파라미터 모델. */
    static ParameterModel param(int index, String name, TypeRef type) {
        // Only index, name and type vary; both boolean flags are false and the trailing list is
        // empty.
        return new ParameterModel(index, name, false, type, false, List.of());
    }

    // ───── 식 빌더 ─────

    /** 단순 이름 참조. */
    static Expr name(String n) {
        return new NameRef(n);
    }

    /** 점 경로 참조(클래스명 그대로). */
    static Expr q(String text) {
        return new QualifiedRef(text);
    }

    /** 외부 호출 {@code target.name(args)}. */
    static Expr call(Expr target, String name, Expr... args) {
        // Optional.ofNullable lets a null target produce an unqualified call, the same node
        // selfCall builds; Arrays.asList wraps the varargs array as a fixed-size list.
        return new CallExpr(Optional.ofNullable(target), name, Arrays.asList(args), List.of());
    }

    /** 같은 클래스 안 호출 {@code name(args)}. */
    static Expr selfCall(String name, Expr... args) {
        return new CallExpr(Optional.empty(), name, Arrays.asList(args), List.of());
    }

    /** {@code new T(args)}. */
    static Expr neu(TypeRef t, Expr... args) {
        return new NewExpr(t, Arrays.asList(args), Optional.empty());
    }

    /** {@code (T) expr}. */
    static Expr cast(TypeRef t, Expr e) {
        return new CastExpr(t, e);
    }

    /** {@code left + right}. */
    static Expr plus(Expr left, Expr right) {
        return new BinaryExpr(BinOp.PLUS, left, right);
    }

    /** {@code left >= right}. */
    static Expr ge(Expr left, Expr right) {
        return new BinaryExpr(BinOp.GE, left, right);
    }

    /** {@code left < right}. */
    static Expr lt(Expr left, Expr right) {
        return new BinaryExpr(BinOp.LT, left, right);
    }

    /** {@code left != right}. */
    static Expr ne(Expr left, Expr right) {
        return new BinaryExpr(BinOp.NE, left, right);
    }

    /** {@code left || right}. */
    static Expr or(Expr left, Expr right) {
        return new BinaryExpr(BinOp.OR, left, right);
    }

    /** {@code left && right}. */
    static Expr and(Expr left, Expr right) {
        return new BinaryExpr(BinOp.AND, left, right);
    }

    /** {@code cond ? whenTrue : whenFalse}. */
    static Expr cond(Expr cond, Expr whenTrue, Expr whenFalse) {
        return new ConditionalExpr(cond, whenTrue, whenFalse);
    }

    /** null 리터럴. */
    static Expr nul() {
        return new NullLiteral();
    }

    /** 문자열 {@code +} 연접(하나 이상의 항을 왼쪽 결합한다). */
    static Expr concat(Expr... parts) {
        // Reading parts[0] first means a call with no parts throws ArrayIndexOutOfBoundsException,
        // and a single part is returned as is. For three parts a, b, c the loop builds
        // plus(plus(a, b), c). This left grouping matters for Java string +: ("x" + 1) + 2 yields
        // "x12".
        Expr acc = parts[0];
        for (int i = 1; i < parts.length; i++) {
            acc = plus(acc, parts[i]);
        }
        return acc;
    }
}
