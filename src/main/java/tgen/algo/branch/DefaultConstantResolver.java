/*
 * Turns an operand expression from a branch condition into a ConstantOperand that records its
 * kind, value, provenance, reference text and static type. resolve tries the cases in a fixed
 * order, so a literal is never handed to the folder, and the folder is consulted before any name
 * is examined. Name-shaped operands are returned as Ok unless the table finds no such name on a
 * non-enum declaring type, and any doubt about the actual
 * value is carried inside the operand's value outcome, which comes from the optional
 * ConstantTable. Every diagnostic built here has INFO severity and the same fixed trailing list.
 */
package tgen.algo.branch;

import java.util.List;
import java.util.Optional;

import tgen.algo.resolve.ConstantTable;
import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.body.FieldAccessExpr;
import tgen.domain.body.LiteralExpr;
import tgen.domain.body.NameExpr;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.branch.OperandKind;
import tgen.domain.code.TypeKind;
import tgen.domain.code.TypeRef;
import tgen.domain.code.ValueProvenance;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;

/**
 * {@link ConstantResolver} 의 기본 구현.
 *
 * <p>조회 순서:
 *
 * <ol>
 *   <li>{@link LiteralExpr} 직접 보기: {@link ConstantValue.NullConst} 면 {@link
 *       OperandKind#NULL}로, 그 외에는 {@link OperandKind#LITERAL}로 둔다. 둘 다 {@link
 *       ValueProvenance#SOURCE_LITERAL}이고 {@code referenceText}는 비어 있다.
 *   <li>{@link ConstantFolder} 위임: 리터럴이 아니지만 폴딩되는 식은 {@link
 *       OperandKind#CONSTANT_EXPRESSION}으로 둔다. 폴딩 실패는 그대로 전파한다.
 *   <li>이름으로만 판정한 {@link OperandKind#CONSTANT_REF}: {@link NameExpr} (선행 대문자 + 대문자/숫자/`_`만)
 *       나 {@link FieldAccessExpr} 로 한정한다. 값은 상수표에서 찾으며, 찾을 수 없으면 {@code Unresolved}
 *       값을 담는다.
 *   <li>그 외: {@link Outcome.Unresolved}(CONST-UNRESOLVED), 빈 후보.
 * </ol>
 */
public final class DefaultConstantResolver implements ConstantResolver {

    private final ConstantFolder folder;
    /**
     * May be null; lookup then reports every constant value as unknown instead of failing, so
     * references are still classified by their name.
     */
    private final ConstantTable constants;

    /**
     * Only folder is required; constants is stored as given, including null.
     */
    public DefaultConstantResolver(ConstantFolder folder, ConstantTable constants) {
        if (folder == null) {
            throw new IllegalArgumentException("folder 는 null 일 수 없다");
        }
        this.folder = folder;
        this.constants = constants;
    }

    @Override
    public Outcome<ConstantOperand> resolve(ExprNode expr, ResolutionScope scope) {
        // Both arguments are checked before any work, although only name resolution reads scope.
        if (expr == null) {
            throw new IllegalArgumentException("expr 은 null 일 수 없다");
        }
        if (scope == null) {
            throw new IllegalArgumentException("scope 는 null 일 수 없다");
        }
        // (1) 리터럴 직접 보기
        if (expr instanceof LiteralExpr lit) {
            ConstantValue v = lit.value();
            // A null literal gets kind NULL rather than LITERAL; in both cases the literal's own
            // value is wrapped in Ok.
            if (v instanceof ConstantValue.NullConst) {
                return new Outcome.Ok<>(
                        operand(
                                OperandKind.NULL,
                                new Outcome.Ok<>(v),
                                ValueProvenance.SOURCE_LITERAL,
                                Optional.empty(),
                                typeOf(expr)));
            }
            return new Outcome.Ok<>(
                    operand(
                            OperandKind.LITERAL,
                            new Outcome.Ok<>(v),
                            ValueProvenance.SOURCE_LITERAL,
                            Optional.empty(),
                            typeOf(expr)));
        }
        // (2) 폴딩으로 값이 나는 식 (예: 두 리터럴의 산술)
        Outcome<ConstantValue> folded = folder.fold(expr);
        // Folding is tried on every non-literal, plain names included, so a name the folder can
        // evaluate becomes CONSTANT_EXPRESSION rather than CONSTANT_REF.
        if (folded instanceof Outcome.Ok<ConstantValue> ok) {
            return new Outcome.Ok<>(
                    operand(
                            OperandKind.CONSTANT_EXPRESSION,
                            new Outcome.Ok<>(ok.value()),
                            ValueProvenance.SOURCE_CONSTANT_EXPR,
                            Optional.empty(),
                            typeOf(expr)));
        }
        // Other fold outcomes, such as Unresolved or NotFound, are not returned here; control
        // falls through to the name checks below.
        if (folded instanceof Outcome.Failed<ConstantValue> fail) {
            // 폴딩 실패는 그대로 전파한다
            return new Outcome.Failed<>(fail.why());
        }
        // (3) 이름으로만 판정한 상수 참조 (NameExpr / FieldAccessExpr)
        if (expr instanceof NameExpr name) {
            // scope is passed because an unqualified name is looked up on the declaring type.
            return resolveName(name.name(), expr, scope);
        }
        if (expr instanceof FieldAccessExpr fa) {
            // scope supplies the file's imports and package when the access carries no resolved owner.
            return resolveQualified(fa, expr, scope);
        }
        // (4) 그 외는 판정 불가
        return new Outcome.Unresolved<>(
                diag(
                        ReasonCodes.CONST_UNRESOLVED,
                        "상수로 해석할 수 없는 형태: " + expr.getClass().getSimpleName(),
                        expr),
                List.of());
    }

    /**
     * Returns YES only for literals and foldable expressions and never returns NO, so a constant
     * reference by name gives UNKNOWN here even when resolve would return it with a value.
     */
    @Override
    public Tri isCompileTimeConstant(ExprNode expr, ResolutionScope scope) {
        if (expr instanceof LiteralExpr) {
            return Tri.YES;
        }
        // The folder runs again here, independently of resolve, so an expression checked by both
        // methods is folded twice.
        if (folder.fold(expr) instanceof Outcome.Ok) {
            return Tri.YES;
        }
        return Tri.UNKNOWN; // 리터럴도 폴딩 결과도 아니면 NO 로 단정하지 않는다
    }

    // ===== 내부 =====

    private Outcome<ConstantOperand> resolveName(String simpleName, ExprNode expr, ResolutionScope scope) {
        // A name that fails the convention yields NotFound with one hint string, which differs
        // from the Unresolved returned for unsupported expression shapes.
        if (!looksLikeConstant(simpleName)) {
            return new Outcome.NotFound<>(
                    "상수 이름 규약 아님: " + simpleName, List.of("상수 이름 규약"));
        }
        // 단순 이름의 상수는 선언 타입의 멤버로 가정한다(enum switch 라벨은 SwitchConditionExtractor 가
        // 선택식의 enum 타입으로 먼저 푼다).
        QualifiedName owner = scope.declaringType().name();
        // The owner is always the scope's declaring type; no other type is searched.
        Outcome<ConstantValue> value = lookup(owner, simpleName);
        // 선언 타입(과 상위 타입)에 없는 이름은 Owner.NAME 으로 쓰지 않는다 — 테스트가 컴파일되지 않는다.
        // enum 의 제 상수는 필드이지만 컴파일 상수가 아니라 NotFound 이므로 enum 에서는 그대로 둔다.
        if (value instanceof Outcome.NotFound<ConstantValue> nf && scope.declaringType().kind() != TypeKind.ENUM) {
            return new Outcome.NotFound<>(nf.what(), nf.searched());
        }
        // For example, an owner whose sourceName is Foo and the name MAX give the reference text
        // Foo.MAX.
        String ref = owner.sourceName() + "." + simpleName;
        // The outer result is Ok even when the lookup gave Unresolved, so the operand always
        // carries its reference text.
        return new Outcome.Ok<>(
                operand(
                        OperandKind.CONSTANT_REF,
                        value,
                        ValueProvenance.SOURCE_CONSTANT_EXPR,
                        Optional.of(ref),
                        typeOf(expr)));
    }

    private Outcome<ConstantOperand> resolveQualified(FieldAccessExpr fa, ExprNode expr, ResolutionScope scope) {
        // With an owner the reference text is its full name and the field name, so it compiles in
        // any test package; without one it is the node's sourceText.
        Optional<QualifiedName> owner = fa.resolvedOwner().or(() -> ownerOf(fa.target().sourceText(), scope));
        String ref = owner.map(o -> o.sourceName() + "." + fa.name()).orElse(fa.sourceText());
        Outcome<ConstantValue> value;
        // With an owner, the value comes from the table by owner and field name; without one, no
        // lookup is attempted.
        if (owner.isPresent()) {
            value = lookup(owner.get(), fa.name());
        } else {
            // 선언 타입을 알 수 없으면 참조식만 남기고 값은 미해석으로 둔다.
            value =
                    new Outcome.Unresolved<>(
                            diag(
                                    ReasonCodes.CONST_VALUE_UNKNOWN,
                                    "한정 상수의 선언 타입 미해석(참조식만 사용): " + ref,
                                    expr),
                            List.of());
        }
        return new Outcome.Ok<>(
                operand(
                        OperandKind.CONSTANT_REF,
                        value,
                        ValueProvenance.SOURCE_CONSTANT_EXPR,
                        Optional.of(ref),
                        typeOf(expr)));
    }

    /** 한정자의 선언 타입: 선언 타입의 파일에서 쓰인 대로 TypeResolver 가 푼 것. */
    private Optional<QualifiedName> ownerOf(String written, ResolutionScope scope) {
        if (constants == null) return Optional.empty();
        return constants.resolveWritten(written, scope.declaringType().name(), scope.imports());
    }

    /** {@link ConstantTable}이 없으면 값을 알 수 없다. */
    private Outcome<ConstantValue> lookup(QualifiedName owner, String fieldName) {
        // No expression is passed, so diag falls back to its fixed default location.
        if (constants == null) {
            return new Outcome.Unresolved<>(
                    diag(
                            ReasonCodes.CONST_VALUE_UNKNOWN,
                            "상수표 없음(참조식만): " + owner.sourceName() + "." + fieldName,
                            null),
                    List.of());
        }
        // Whatever the table returns, non-Ok outcomes included, is passed through unchanged.
        return constants.valueOf(owner, fieldName);
    }

    /** 상수 이름 규약: 선행 대문자 + 후속은 대문자/숫자/{@code _} 만 (Java 관례 UPPER_SNAKE). */
    private static boolean looksLikeConstant(String name) {
        // This check rejects the empty string and any name that starts with a digit, an underscore
        // or a lowercase letter.
        if (name.isEmpty() || !Character.isUpperCase(name.charAt(0))) {
            return false;
        }
        // The loop also rechecks index zero; for example, MAX_2 passes, Max fails at 'a', and _X
        // already failed the first-character check.
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isUpperCase(c) && !Character.isDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

    private static Optional<TypeRef> typeOf(ExprNode expr) {
        // Any static type outcome other than Ok becomes empty, so a missing type never prevents an
        // operand from being built.
        return (expr.staticType() instanceof Outcome.Ok<TypeRef> ok)
                ? Optional.of(ok.value())
                : Optional.empty();
    }

    private static ConstantOperand operand(
            OperandKind kind,
            Outcome<ConstantValue> value,
            ValueProvenance provenance,
            Optional<String> referenceText,
            Optional<TypeRef> type) {
        // Every operand built here gets UNKNOWN for both Tri fields, an empty Optional and an
        // empty list; only kind, value, provenance, reference text and type vary.
        return new ConstantOperand(
                kind,
                value,
                provenance,
                Tri.UNKNOWN,
                referenceText,
                type,
                Optional.empty(),
                List.of(),
                Tri.UNKNOWN);
    }

    private static Diagnostic diag(ReasonCode code, String msg, ExprNode at) {
        // Without an expression, a fixed location built here with SOURCE origin is used.
        SourceLocation loc =
                (at != null) ? at.location() : new SourceLocation("", 0, 0, Origin.SOURCE);
        // The diagnostic's file argument always repeats the file of the chosen location.
        return new Diagnostic(Severity.INFO, code, msg, loc, loc.file(), List.of("R4-1"));
    }
}
