/*
 * Converts a boolean condition expression tree into a Condition expressed in terms of function
 * inputs: an atomic test on an input path, an AND/OR composite, or an opaque condition carrying a
 * classified diagnostic. The public normalize method validates its arguments and hands off to
 * norm, which recurses through NOT, AND and OR and then dispatches each leaf to the comparison,
 * instanceof, predicate or bare-name handlers. Every leaf asks the per-call SubjectResolver
 * whether an expression is an input, and comparisons also ask the shared ConstantResolver to turn
 * the other side into a constant within the context's scope. Anything that cannot be expressed
 * becomes an OpaqueCondition instead of an exception.
 */
package tgen.algo.branch;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.body.BinaryExpr;
import tgen.domain.body.BinaryOp;
import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.body.FieldAccessExpr;
import tgen.domain.body.InstanceOfExpr;
import tgen.domain.body.LiteralExpr;
import tgen.domain.body.MethodCallExpr;
import tgen.domain.body.NameExpr;
import tgen.domain.body.UnaryExpr;
import tgen.domain.body.UnaryOp;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.CompareOp;
import tgen.domain.branch.CompositeCondition;
import tgen.domain.branch.Condition;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.LogicOp;
import tgen.domain.branch.OpaqueClass;
import tgen.domain.branch.OpaqueCondition;
import tgen.domain.branch.OperandKind;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.code.ValueProvenance;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;

/**
 * R4-1 조건 정규화 — 조건식 AST를 입력 주어 기준의 {@link Condition}으로 바꾼다.
 *
 * <ol>
 *   <li>논리 결합: NOT(부정 대상 재귀 정규화 → 원자 부정을 {@link AtomicCondition#negated()}로
 *       흡수), AND/OR(좌우 재귀 → {@link LogicOp}로 접합, 단 하위가 같은 결합자면 평탄화).</li>
 *   <li>비교 — 한쪽이 입력 주어·다른 쪽이 상수면 {@link AtomicCondition}:
 *       <ul>
 *         <li>=/!= {@code null} ↔ 주어 → {@link CompareOp#IS_NULL} (!= null은
 *             {@code negated=true}).</li>
 *         <li>그 외 비교는 {@link CompareOp#EQ}…{@link CompareOp#GE}로 보존한다(!=는 EQ+negated).
 *             주어가 오른쪽이면 연산자를 {@code flip}으로 뒤집는다({@code 10>x} ≡ {@code x<10}).</li>
 *         <li>입력-입력(양쪽 주어)은 기본 비활성이므로 INPUT_DRIVEN_UNRESOLVED.</li>
 *       </ul></li>
 *   <li>instanceof({@link InstanceOfExpr}) → {@link CompareOp#INSTANCE_OF}.</li>
 *   <li>predicate(MethodCallExpr) → 등록된 {@link PredicateRule}들을 순서대로 시도하고, 모두 거절되면
 *       범용 경로(대상이나 인자가 입력이면 BR-PREDICATE-UNKNOWN, 아니면 BR-RUNTIME-VALUE)로 OPAQUE.</li>
 *   <li>주어(NameExpr/FieldAccessExpr) → {@link CompareOp#IS_TRUE}(negated=false).</li>
 *   <li>boolean 리터럴 → BR-CONSTANT-CONDITION, 그 외 → BR-UNSUPPORTED-FORM OPAQUE.</li>
 * </ol>
 * 주어 식은 {@link SubjectResolver#resolve(ExprNode)}가 판정하고, 비교 상대는
 * {@link ConstantResolver}로 상수 해소한다.
 */
public final class ConditionNormalizer {

    /**
     * Only compare uses the resolver, always with the scope of the context passed into normalize.
     */
    private final ConstantResolver constants;
    /**
     * Immutable, in registration order; the first rule that gives a definite answer decides, so
     * reordering rules can change results.
     */
    private final List<PredicateRule> predicateRules;

    /**
     * @param constants     조건 상대 수식 해소
     * @param predicateRules 등록 순서대로 시도할 predicate 규칙들
     */
    public ConditionNormalizer(ConstantResolver constants, List<PredicateRule> predicateRules) {
        if (constants == null) {
            throw new IllegalArgumentException("constants 는 null 일 수 없다");
        }
        this.constants = constants;
        // List.copyOf throws NullPointerException for a null list or a null element, and later
        // changes to the caller's list do not reach this instance.
        this.predicateRules = List.copyOf(predicateRules);
    }

    /**
     * {@code if}/{@code while} 조건식을 정규화한다.
     *
     * @param condition 분석 대상 boolean 식
     * @param subjects  함수 단위 입력 주어 해석기
     * @param ctx       정규화 문맥(상수 해소 범위 제공)
     * @return 정규화된 조건(원자/복합/불투명) — 불투명도 정상 산출물
     * @throws IllegalArgumentException 인자 중 하나라도 null 이면
     */
    public Condition normalize(ExprNode condition, SubjectResolver subjects, NormalizeContext ctx) {
        // Only this entry point checks for null; the private helpers assume non-null arguments.
        if (condition == null || subjects == null || ctx == null) {
            throw new IllegalArgumentException("condition·subjects·ctx 는 null 일 수 없다");
        }
        return norm(condition, subjects, ctx);
    }

    /** 논리 결합자를 벗기고, 남은 비교/predicate/instanceof/boolean 원자를 규정대로 정규화한다. */
    private Condition norm(ExprNode e, SubjectResolver subjects, NormalizeContext ctx) {
        // 1) 논리 결합(NOT/AND/OR 먼저 벗긴다)
        if (e instanceof UnaryExpr u && u.op() == UnaryOp.NOT) {
            // The operand is normalized first and then negated structurally, so NOT never survives
            // as its own node: !(x > 3) becomes the GT atom with negated=true, not an LE atom.
            return negate(norm(u.operand(), subjects, ctx));
        }
        if (e instanceof BinaryExpr b) {
            if (b.op() == BinaryOp.AND) {
                // Both sides are normalized before merging, so a nested chain such as a && (b &&
                // c) is already flat on the right and ends up as one AND with three children.
                return flattenComposite(LogicOp.AND,
                        norm(b.left(), subjects, ctx), norm(b.right(), subjects, ctx));
            }
            if (b.op() == BinaryOp.OR) {
                return flattenComposite(LogicOp.OR,
                        norm(b.left(), subjects, ctx), norm(b.right(), subjects, ctx));
            }
            // Only the six relational operators reach compare; arithmetic or bitwise operators
            // fall through to the unsupported-form result below.
            if (isCompare(b.op())) {
                return compare(b, subjects, ctx);
            }
            return opaque(e, OpaqueClass.UNSUPPORTED_FORM, ReasonCodes.BR_UNSUPPORTED_FORM,
                    "조건 자리의 비-비교 이항 연산: " + b.op());
        }
        // 2) instanceof — 피연산자가 입력 주어면 CompareOp.INSTANCE_OF 원자, 아니면 OPAQUE
        if (e instanceof InstanceOfExpr io) {
            return instanceOf(io, subjects);
        }
        // 3) predicate(등록 규칙 시도)
        if (e instanceof MethodCallExpr call) {
            return predicate(call, subjects);
        }
        // 4) boolean 주어 → =true 동치
        if ((e instanceof NameExpr || e instanceof FieldAccessExpr) && isBoolean(e.staticType())) {
            Outcome<InputPath> s = subjects.resolve(e);
            if (s instanceof Outcome.Ok<InputPath> ok) {
                return new AtomicCondition(ok.value(), CompareOp.IS_TRUE, Optional.empty(), false);
            }
            return opaqueFrom(e, s);
        }
        // 정적 타입을 boolean 으로 확인하지 못한 주어도 같은 =true 동치로 본다
        if (e instanceof NameExpr || e instanceof FieldAccessExpr) {
            Outcome<InputPath> s = subjects.resolve(e);
            if (s instanceof Outcome.Ok<InputPath> ok) {
                return new AtomicCondition(ok.value(), CompareOp.IS_TRUE, Optional.empty(), false);
            }
            return opaqueFrom(e, s);
        }
        // 5) 그 외 — boolean 리터럴은 상수 조건으로 분류한 OPAQUE
        if (e instanceof LiteralExpr lit && lit.value() instanceof ConstantValue.BooleanConst) {
            return opaque(e, OpaqueClass.NOT_INPUT_DRIVEN, ReasonCodes.BR_CONSTANT_CONDITION,
                    "상수 조건(값으로 통제 불가): " + e.sourceText());
        }
        return opaque(e, OpaqueClass.UNSUPPORTED_FORM, ReasonCodes.BR_UNSUPPORTED_FORM,
                "미지원 조건 형태: " + e.getClass().getSimpleName());
    }

    // ── 비교 ──

    private Condition compare(BinaryExpr b, SubjectResolver subjects, NormalizeContext ctx) {
        ExprNode l = b.left();
        ExprNode r = b.right();

        // null 비교: = / != null ↔ 주어
        if (isNull(r) || isNull(l)) {
            ExprNode subjExpr = isNull(r) ? l : r;
            Outcome<InputPath> s = subjects.resolve(subjExpr);
            if (s instanceof Outcome.Ok<InputPath> ok) {
                boolean negated = b.op() == BinaryOp.NE;
                return new AtomicCondition(ok.value(), CompareOp.IS_NULL, Optional.empty(), negated);
            }
            return opaqueFrom(b, s);
        }

        // Both sides are resolved before any decision; only whether each outcome is Ok matters
        // here, and the non-Ok reasons are discarded.
        Outcome<InputPath> ls = subjects.resolve(l);
        Outcome<InputPath> rs = subjects.resolve(r);
        boolean lSubj = ls instanceof Outcome.Ok;
        boolean rSubj = rs instanceof Outcome.Ok;

        // 입력-입력: 기본 비활성 → INPUT_DRIVEN_UNRESOLVED 분류
        if (lSubj && rSubj) {
            return opaque(b, OpaqueClass.INPUT_DRIVEN_UNRESOLVED, ReasonCodes.BR_PARAM_VS_PARAM,
                    "입력끼리의 비교(기본 비활성): " + b.sourceText());
        }

        // Subject on the left: the operator is kept as written and the right side becomes the
        // comparand.
        if (lSubj) {
            Outcome<ConstantOperand> c = constants.resolve(r, ctx.scope());
            return atomicFromCompare(b, ((Outcome.Ok<InputPath>) ls).value(), c,
                    mapOp(b.op()), b);
        }
        // Subject on the right: the operator is flipped so the atom still reads
        // subject-op-constant, e.g. 10 > x maps GT, flips to LT, and yields x LT 10.
        if (rSubj) {
            Outcome<ConstantOperand> c = constants.resolve(l, ctx.scope());
            return atomicFromCompare(b, ((Outcome.Ok<InputPath>) rs).value(), c,
                    flip(mapOp(b.op())), b);
        }

        // 양쪽 다 주어 아님 → 둘이 모두 상수로 풀리면 상수 조건(값으로 통제 불가),
        // 아니면 런타임 값이 섞인 조건(OPAQUE)
        boolean lConst = constants.resolve(l, ctx.scope()) instanceof Outcome.Ok;
        boolean rConst = constants.resolve(r, ctx.scope()) instanceof Outcome.Ok;
        if (lConst && rConst) {
            return opaque(b, OpaqueClass.NOT_INPUT_DRIVEN, ReasonCodes.BR_CONSTANT_CONDITION,
                    "상수끼리의 조건: " + b.sourceText());
        }
        return opaque(b, OpaqueClass.NOT_INPUT_DRIVEN, ReasonCodes.BR_RUNTIME_VALUE,
                "입력에서 온 값이 없는 조건: " + b.sourceText());
    }

    /**
     * NE is stored as EQ with negated=true, so an atom never carries NE: x != 5 becomes subject x,
     * EQ, comparand 5, negated.
     */
    private Condition atomicFromCompare(ExprNode at, InputPath subject,
            Outcome<ConstantOperand> comp, CompareOp op, ExprNode src) {
        if (comp instanceof Outcome.Ok<ConstantOperand> ok) {
            boolean negated = op == CompareOp.NE;
            CompareOp eff = negated ? CompareOp.EQ : op;
            return new AtomicCondition(subject, eff, Optional.of(ok.value()), negated);
        }
        // 비교 상대를 상수로 풀지 못함: 필드(BR-FIELD-COMPARAND, NotFound) 또는 런타임 값(BR-RUNTIME-VALUE).
        // 주어가 입력과 엮였으므로 둘 다 INPUT_DRIVEN_UNRESOLVED OPAQUE.
        ReasonCode code = (comp instanceof Outcome.NotFound)
                ? ReasonCodes.BR_FIELD_COMPARAND : ReasonCodes.BR_RUNTIME_VALUE;
        return opaque(src, OpaqueClass.INPUT_DRIVEN_UNRESOLVED, code,
                "비교 상대값을 상수로 풀지 못함: " + src.sourceText());
    }

    // ── instanceof ──

    private Condition instanceOf(InstanceOfExpr io, SubjectResolver subjects) {
        // If the tested operand is not an input, the subject outcome is translated directly and
        // the type is never inspected.
        Outcome<InputPath> s = subjects.resolve(io.operand());
        if (!(s instanceof Outcome.Ok<InputPath> ok)) {
            return opaqueFrom(io, s);
        }
        // 타입은 ClassConst 상수 피연산자로 싣는다. provenance=SOURCE_LITERAL.
        TypeRef t = io.type();
        // The tested type travels as a class constant comparand with its written text and type
        // reference attached, both tri-state flags left UNKNOWN and an empty list.
        ConstantOperand classOperand = new ConstantOperand(
                OperandKind.CONSTANT_REF,
                new Outcome.Ok<>(new ConstantValue.ClassConst(t)),
                ValueProvenance.SOURCE_LITERAL,
                Tri.UNKNOWN,
                Optional.of(t.asWritten()),
                Optional.of(t),
                Optional.empty(),
                List.of(),
                Tri.UNKNOWN);
        return new AtomicCondition(ok.value(), CompareOp.INSTANCE_OF, Optional.of(classOperand), false);
    }

    // ── predicate 규칙 파이프라인 ──

    private Condition predicate(MethodCallExpr call, SubjectResolver subjects) {
        // Ok, Unresolved and Unsupported all end the loop at the first rule that returns them; any
        // other outcome counts as the rule declining and the next rule is tried.
        for (PredicateRule rule : predicateRules) {
            Outcome<Condition> r = rule.toCondition(call, subjects);
            if (r instanceof Outcome.Ok<Condition> ok) {
                return ok.value();
            }
            if (r instanceof Outcome.Unresolved<Condition> u) {
                // 미해소 → 사유코드로 분류
                return new OpaqueCondition(call.sourceText(),
                        classify(u.why().reason()), u.why());
            }
            if (r instanceof Outcome.Unsupported<Condition> us) {
                return new OpaqueCondition(call.sourceText(), OpaqueClass.UNSUPPORTED_FORM, us.why());
            }
            // 그 외(규칙이 이 호출을 거절) → 다음 규칙
        }
        // 범용 경로: 대응표에 없는 boolean 호출 — 대상이나 인자 중 입력 주어가 있는지로 분류
        boolean inputInvolved = call.target().map(t -> subjects.resolve(t) instanceof Outcome.Ok)
                .orElse(false)
                || call.arguments().stream().anyMatch(a -> subjects.resolve(a) instanceof Outcome.Ok);
        ReasonCode code = inputInvolved ? ReasonCodes.BR_PREDICATE_UNKNOWN : ReasonCodes.BR_RUNTIME_VALUE;
        OpaqueClass cls = inputInvolved ? OpaqueClass.INPUT_DRIVEN_UNRESOLVED : OpaqueClass.NOT_INPUT_DRIVEN;
        return opaque(call, cls, code, "대응표에 없는 boolean 호출: " + call.sourceText());
    }

    // ── 헬퍼 ──

    /** 조건의 부정 — 원자는 negated 반전, 복합은 드모르간, OPAQUE는 "!(...)"로 감싸 불투명 유지. */
    private Condition negate(Condition c) {
        // Only the negated flag is toggled; operator and comparand are kept, so double negation
        // simply toggles back.
        if (c instanceof AtomicCondition a) {
            return new AtomicCondition(a.subject(), a.op(), a.comparand(), !a.negated());
        }
        if (c instanceof CompositeCondition comp) {
            if (comp.op() == LogicOp.NOT) {
                // NOT 복합의 부정: 첫 자식을 꺼내 이중 부정 소거
                return comp.children().get(0);
            }
            // De Morgan: !(a && b) becomes OR[!a, !b], with each child negated recursively.
            LogicOp flipped = comp.op() == LogicOp.AND ? LogicOp.OR : LogicOp.AND;
            List<Condition> negated = new ArrayList<>();
            for (Condition child : comp.children()) {
                negated.add(negate(child));
            }
            return new CompositeCondition(flipped, negated);
        }
        // The cast relies on Condition having only these three kinds in practice; any other
        // implementation would throw ClassCastException here.
        OpaqueCondition o = (OpaqueCondition) c; // 원자·복합이 아니면 OPAQUE
        // Only the source text changes; the opaque class and the original diagnostic are kept, so
        // the reason for opacity survives negation.
        return new OpaqueCondition("!(" + o.sourceText() + ")", o.opaqueClass(), o.why());
    }

    /**
     * Always builds a composite, even when one side is opaque; only the same-operator merge below
     * changes the shape.
     */
    private Condition flattenComposite(LogicOp op, Condition left, Condition right) {
        List<Condition> children = new ArrayList<>();
        addFlattened(op, left, children);
        addFlattened(op, right, children);
        return new CompositeCondition(op, children);
    }

    private void addFlattened(LogicOp op, Condition c, List<Condition> out) {
        // Merging goes one level deep, which is enough because each child was already flattened
        // when it was built.
        if (c instanceof CompositeCondition comp && comp.op() == op) {
            out.addAll(comp.children()); // 같은 결합자면 평탄화
        } else {
            out.add(c);
        }
    }

    private static boolean isCompare(BinaryOp op) {
        return op == BinaryOp.EQ || op == BinaryOp.NE || op == BinaryOp.LT
                || op == BinaryOp.LE || op == BinaryOp.GT || op == BinaryOp.GE;
    }

    private static CompareOp mapOp(BinaryOp op) {
        return switch (op) {
            case EQ -> CompareOp.EQ;
            case NE -> CompareOp.NE;
            case LT -> CompareOp.LT;
            case LE -> CompareOp.LE;
            case GT -> CompareOp.GT;
            case GE -> CompareOp.GE;
            default -> CompareOp.EQ; // isCompare 가드 후라 도달 불가
        };
    }

    /** {@code 상수 op 주어} → {@code 주어 flip(op) 상수}. 대소 비교 외에는 그대로. */
    private static CompareOp flip(CompareOp op) {
        // EQ and NE are symmetric and pass through unchanged, so the default arm is the correct
        // result for them.
        return switch (op) {
            case LT -> CompareOp.GT;
            case GT -> CompareOp.LT;
            case LE -> CompareOp.GE;
            case GE -> CompareOp.LE;
            default -> op;
        };
    }

    private static boolean isNull(ExprNode e) {
        // Only a null literal counts; a variable or constant holding null is not recognised here.
        return e instanceof LiteralExpr lit && lit.value() instanceof ConstantValue.NullConst;
    }

    private static boolean isBoolean(Outcome<TypeRef> staticType) {
        // Primitive boolean and boxed java.lang.Boolean (matched by source name) count; a failed
        // type lookup returns false.
        if (staticType instanceof Outcome.Ok<TypeRef> ok) {
            if (ok.value() instanceof PrimitiveTypeRef p) {
                return p.kind() == PrimitiveKind.BOOLEAN;
            }
            if (ok.value() instanceof ClassTypeRef ct) {
                return ct.name().sourceName().equals("java.lang.Boolean");
            }
        }
        return false;
    }

    /** 해소 실패/미해소 사유코드 → 분류 클래스(알려진 코드가 아니면 INPUT_DRIVEN_UNRESOLVED). */
    private static OpaqueClass classify(ReasonCode code) {
        // Matching is by the code string, so a new reason code not named here falls through to
        // INPUT_DRIVEN_UNRESOLVED unless it starts with BR-UNSUPPORTED.
        String c = code.code();
        // 입력에서 오지 않은 값
        if (c.equals("BR-RUNTIME-VALUE") || c.equals("BR-FIELD-SUBJECT")
                || c.equals("BR-IN-CATCH-BLOCK")) {
            return OpaqueClass.NOT_INPUT_DRIVEN;
        }
        // 해소 실패
        if (c.equals("BR-SUBJECT-UNRESOLVED") || c.equals("BR-ENUM-TYPE-UNKNOWN")
                || c.equals("BR-INSTANCEOF-UNVERIFIED")) {
            return OpaqueClass.UNKNOWN;
        }
        // 미지원 형태/가드
        if (c.startsWith("BR-UNSUPPORTED") || c.equals("BR-SWITCH-GUARD")
                || c.equals("BR-PATTERN-UNSUPPORTED") || c.equals("BR-LOOP-BOUND-FORM")) {
            return OpaqueClass.UNSUPPORTED_FORM;
        }
        // 그 외(BR-PREDICATE-UNKNOWN·BR-PARAM-VS-PARAM 등)
        return OpaqueClass.INPUT_DRIVEN_UNRESOLVED;
    }

    /** 주어 해석 비-Ok 결과(NotFound/Unsupported/Unresolved)를 OPAQUE 조건으로 번역한다. */
    private Condition opaqueFrom(ExprNode e, Outcome<InputPath> s) {
        // NotFound means the expression resolved but is not an input, so it is classed
        // NOT_INPUT_DRIVEN with BR-FIELD-SUBJECT.
        if (s instanceof Outcome.NotFound) {
            return opaque(e, OpaqueClass.NOT_INPUT_DRIVEN, ReasonCodes.BR_FIELD_SUBJECT,
                    "주어가 입력에서 온 값이 아님: " + e.sourceText());
        }
        // Unsupported keeps the resolver's diagnostic and classifies it by its code, whereas
        // Unresolved below is always UNKNOWN.
        if (s instanceof Outcome.Unsupported<InputPath> us) {
            return new OpaqueCondition(e.sourceText(), classify(us.why().reason()), us.why());
        }
        if (s instanceof Outcome.Unresolved<InputPath> u) {
            return new OpaqueCondition(e.sourceText(), OpaqueClass.UNKNOWN, u.why());
        }
        // Ok가 여기로 떨어지면 안 되지만(호출부가 처리) 안전하게 OPAQUE UNKNOWN
        return opaque(e, OpaqueClass.UNKNOWN, ReasonCodes.BR_SUBJECT_UNRESOLVED,
                "주어 판정 불가: " + e.sourceText());
    }

    /**
     * Every diagnostic built here is INFO severity and tagged R4-1; a null node gives an empty
     * source text and a location with zero positions.
     */
    private static OpaqueCondition opaque(ExprNode at, OpaqueClass cls, ReasonCode code, String msg) {
        SourceLocation loc = at != null ? at.location()
                : new SourceLocation("", 0, 0, Origin.SOURCE);
        Diagnostic why = new Diagnostic(Severity.INFO, code, msg, loc, loc.file(), List.of("R4-1"));
        return new OpaqueCondition(at != null ? at.sourceText() : "", cls, why);
    }
}
