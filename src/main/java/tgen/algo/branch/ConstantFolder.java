/*
 * Reduces an expression tree to one constant value by recursive descent, reporting why it could
 * not when it can't. Literals are returned as they are. Unary and binary nodes fold their operands
 * first, and the first non-Ok outcome is passed up unchanged. Two kinds of non-Ok outcome exist.
 * Unresolved, at INFO, means the expression is simply not a constant. Failed, at WARN, means the
 * expression is broken: integer division or remainder by zero, or nesting deeper than MAX_DEPTH.
 * The instance keeps no state between calls.
 */
package tgen.algo.branch;

import java.util.List;

import tgen.domain.body.BinaryExpr;
import tgen.domain.body.BinaryOp;
import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.body.LiteralExpr;
import tgen.domain.body.UnaryExpr;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;

/**
 * 상수식 평가기.
 *
 * <p>{@link ExprNode} 트리를 재귀 하강하여 {@link ConstantValue} 로 축약한다. 이 기기는 오직 "접을 수
 * 있느냐"만 본다.
 *
 * <p>산술 의미는 JVM 규칙을 따른다: 정수형은 int/long로 모듈러 산술, 부동은 float/double로
 * 계산(피연산자가 둘 다 정수형일 때만 정수 산술). {@code 0}으로 나누기(정수)는 접힘 오류.
 */
public final class ConstantFolder {

    /**
     * Nesting limit checked before each node, so depths 0 through 32 fold (33 levels) and a node
     * at depth 33 yields Failed instead of recursing further.
     */
    private static final int MAX_DEPTH = 32;

    /**
     * Entry point; starts the depth count at 0 for the root node.
     */
    public Outcome<ConstantValue> fold(ExprNode expr) {
        if (expr == null) throw new IllegalArgumentException("expr 은 null 일 수 없다");
        return fold(expr, 0);
    }

    /**
     * Any node type other than literal, unary or binary (for example a name or a method call) is
     * Unresolved rather than Failed, because such a node is not a constant at all.
     */
    private Outcome<ConstantValue> fold(ExprNode expr, int depth) {
        if (depth > MAX_DEPTH) {
            return failed(expr, "상수식 접기 재귀 깊이 초과(" + MAX_DEPTH + ") — 깨진 소스일 수 있음");
        }
        if (expr instanceof LiteralExpr lit) return new Outcome.Ok<>(lit.value());
        if (expr instanceof UnaryExpr u) return foldUnary(u, depth);
        if (expr instanceof BinaryExpr b) return foldBinary(b, depth);
        return unresolved(expr, "상수식으로 접을 수 없는 형태: " + expr.getClass().getSimpleName());
    }

    private Outcome<ConstantValue> foldUnary(UnaryExpr u, int depth) {
        // The operand is folded one level deeper; an Unresolved or Failed operand is returned as
        // it is, so its diagnostic points at the innermost offending node.
        Outcome<ConstantValue> inner = fold(u.operand(), depth + 1);
        if (!(inner instanceof Outcome.Ok<ConstantValue> ok)) return inner;
        ConstantValue v = ok.value();
        return switch (u.op()) {
            case PLUS -> new Outcome.Ok<>(v);
            case NEG -> negate(u, v);
            case NOT -> (v instanceof ConstantValue.BooleanConst bc)
                    ? new Outcome.Ok<>(new ConstantValue.BooleanConst(!bc.value()))
                    : unresolved(u, "! 의 피연산자가 boolean 상수가 아님");
            case BIT_NOT -> bitNot(u, v);
            // Every operator not listed above lands here; the message assumes those are the
            // increment and decrement forms.
            default -> unresolved(u, "증감 연산은 상수식이 아님");
        };
    }

    private Outcome<ConstantValue> negate(ExprNode at, ConstantValue v) {
        // Follows JVM overflow rules, so negating Integer.MIN_VALUE gives Integer.MIN_VALUE again,
        // and the result keeps the operand's width.
        if (v instanceof ConstantValue.IntConst i) return new Outcome.Ok<>(new ConstantValue.IntConst(-i.value()));
        if (v instanceof ConstantValue.LongConst l) return new Outcome.Ok<>(new ConstantValue.LongConst(-l.value()));
        if (v instanceof ConstantValue.FloatConst f) return new Outcome.Ok<>(new ConstantValue.FloatConst(-f.value()));
        if (v instanceof ConstantValue.DoubleConst d) return new Outcome.Ok<>(new ConstantValue.DoubleConst(-d.value()));
        return unresolved(at, "- 의 피연산자가 수치 상수가 아님");
    }

    private Outcome<ConstantValue> bitNot(ExprNode at, ConstantValue v) {
        // Only int and long qualify; a char operand is Unresolved here even though binary
        // arithmetic accepts chars.
        if (v instanceof ConstantValue.IntConst i) return new Outcome.Ok<>(new ConstantValue.IntConst(~i.value()));
        if (v instanceof ConstantValue.LongConst l) return new Outcome.Ok<>(new ConstantValue.LongConst(~l.value()));
        return unresolved(at, "~ 의 피연산자가 정수 상수가 아님");
    }

    /**
     * The left side is folded before the right, and folding stops at the first side that is not
     * Ok, so a bad left operand hides any problem on the right.
     */
    private Outcome<ConstantValue> foldBinary(BinaryExpr b, int depth) {
        Outcome<ConstantValue> lo = fold(b.left(), depth + 1);
        if (!(lo instanceof Outcome.Ok<ConstantValue> l)) return lo;
        Outcome<ConstantValue> ro = fold(b.right(), depth + 1);
        if (!(ro instanceof Outcome.Ok<ConstantValue> r)) return ro;
        ConstantValue lv = l.value();
        ConstantValue rv = r.value();

        // 문자열 연결
        if (b.op() == BinaryOp.ADD
                && (lv instanceof ConstantValue.StringConst || rv instanceof ConstantValue.StringConst)) {
            // Only ADD concatenates, and either side being a string is enough. For example "a" + 1
            // gives "a1", and 'x' + "" gives "x". Arithmetic on chars alone never reaches this
            // line.
            return new Outcome.Ok<>(new ConstantValue.StringConst(asString(lv) + asString(rv)));
        }

        // 논리 연산이 아니면 비교 또는 산술
        if (b.op() != BinaryOp.AND && b.op() != BinaryOp.OR) {
            // Any operator other than the six comparisons, including bitwise and shift operators,
            // goes to foldArithmetic, which decides whether it is supported.
            return switch (b.op()) {
                case EQ, NE, LT, LE, GT, GE -> foldCompare(b, lv, rv);
                default -> foldArithmetic(b, lv, rv);
            };
        }

        // 논리 연산: 양쪽 다 boolean 상수일 때만 접는다
        if (lv instanceof ConstantValue.BooleanConst lb && rv instanceof ConstantValue.BooleanConst rb) {
            // Both sides are already folded, so AND and OR here need no short-circuit: an
            // Unresolved right side has already ended the fold, even when the left side would
            // decide the result.
            boolean res = (b.op() == BinaryOp.AND) ? (lb.value() && rb.value()) : (lb.value() || rb.value());
            return new Outcome.Ok<>(new ConstantValue.BooleanConst(res));
        }
        return unresolved(b, "논리 연산의 피연산자가 boolean 상수가 아님");
    }

    /**
     * Numeric operands of any mix (int, long, char, float, double) are widened to double and then
     * compared, so 'A' < 66 folds to true. Two integral operands are compared exactly as longs.
     */
    private Outcome<ConstantValue> foldCompare(BinaryExpr b, ConstantValue lv, ConstantValue rv) {
        Double ld = numeric(lv);
        Double rd = numeric(rv);
        Long li = integral(lv);
        Long ri = integral(rv);
        if (li != null && ri != null) { ld = (double) Long.compare(li, ri); rd = 0.0; }
        if (ld != null && rd != null) {
            boolean res = switch (b.op()) {
                case EQ -> ld.doubleValue() == rd.doubleValue();
                case NE -> ld.doubleValue() != rd.doubleValue();
                case LT -> ld < rd;
                case LE -> ld <= rd;
                case GT -> ld > rd;
                case GE -> ld >= rd;
                default -> false;
            };
            return new Outcome.Ok<>(new ConstantValue.BooleanConst(res));
        }
        // boolean == / != 비교
        if ((b.op() == BinaryOp.EQ || b.op() == BinaryOp.NE)
                && lv instanceof ConstantValue.BooleanConst lb && rv instanceof ConstantValue.BooleanConst rb) {
            // Booleans support only == and !=; ordering two booleans falls through to Unresolved.
            boolean eq = lb.value() == rb.value();
            return new Outcome.Ok<>(new ConstantValue.BooleanConst(b.op() == BinaryOp.EQ ? eq : !eq));
        }
        // Reached by any other mix, for example a string compared with a number.
        return unresolved(b, "비교의 피연산자가 수치 상수가 아님");
    }

    /**
     * Picks floating or integer arithmetic from the operand types. Floating arithmetic is used as
     * soon as either side is a float or a double, so 1 + 2.0 takes the floating path.
     */
    private Outcome<ConstantValue> foldArithmetic(BinaryExpr b, ConstantValue lv, ConstantValue rv) {
        boolean floating = isFloating(lv) || isFloating(rv);
        if (floating) {
            Double ld = numeric(lv);
            Double rd = numeric(rv);
            if (ld == null || rd == null) {
                return unresolved(b, "산술 피연산자가 수치 상수가 아님");
            }
            // Operators with no floating meaning, such as the bitwise ones, give NaN as a marker.
            double res = switch (b.op()) {
                case ADD -> ld + rd;
                case SUB -> ld - rd;
                case MUL -> ld * rd;
                case DIV -> ld / rd;
                case REM -> ld % rd;
                default -> Double.NaN;
            };
            // REM is excused because 1.0 % 0.0 yields NaN as a real result. Every other NaN result
            // is reported as Unresolved.
            if (Double.isNaN(res) && b.op() != BinaryOp.REM) {
                return unresolved(b, "실수 산술 결과를 접지 못함(지원 밖 연산자)");
            }
            // The result is double if either side is a double. Otherwise it is float, computed in
            // double and then narrowed with a cast.
            boolean isDouble = (lv instanceof ConstantValue.DoubleConst) || (rv instanceof ConstantValue.DoubleConst);
            return new Outcome.Ok<>(isDouble ? new ConstantValue.DoubleConst(res)
                    : new ConstantValue.FloatConst((float) res));
        }

        // 정수
        Long ll = integral(lv);
        // Both int and char widen to long, so 'a' + 1 computes 98 and returns an IntConst.
        Long rl = integral(rv);
        if (ll == null || rl == null) {
            return unresolved(b, "정수 산술 피연산자가 정수 상수가 아님");
        }
        // Any long operand makes the result long, except that a shift takes the left operand's
        // type. Otherwise the result is int and is truncated at the end.
        boolean isLong = (lv instanceof ConstantValue.LongConst) || (rv instanceof ConstantValue.LongConst);
        if (b.op() == BinaryOp.SHL || b.op() == BinaryOp.SHR || b.op() == BinaryOp.USHR) isLong = lv instanceof ConstantValue.LongConst;
        long res;
        switch (b.op()) {
            // For an int result the operation is done in long and then cast, which reproduces int
            // wraparound: Integer.MAX_VALUE + 1 computes 2147483648, and the cast gives
            // -2147483648.
            case ADD -> res = ll + rl;
            case SUB -> res = ll - rl;
            case MUL -> res = ll * rl;
            case DIV -> {
                // Floating division by zero never reaches this check; only integer division is
                // Failed here.
                if (rl == 0) return failed(b, "0 으로 나누기(CONST-FOLD-ERROR)");
                res = ll / rl;
            }
            case REM -> {
                if (rl == 0) return failed(b, "0 으로 나머지(CONST-FOLD-ERROR)");
                res = ll % rl;
            }
            case BIT_AND -> res = ll & rl;
            case BIT_OR -> res = ll | rl;
            case BIT_XOR -> res = ll ^ rl;
            // For int operands the left side is narrowed to int before shifting, so the JVM masks
            // the shift count to 5 bits: 1 << 33 gives 2, as in Java. Long shifts mask the count
            // to 6 bits.
            case SHL -> res = isLong ? (ll << (int) rl.longValue()) : ((int) ll.longValue() << (int) rl.longValue());
            case SHR -> res = isLong ? (ll >> (int) rl.longValue()) : ((int) ll.longValue() >> (int) rl.longValue());
            case USHR -> res = isLong ? (ll >>> (int) rl.longValue()) : ((int) ll.longValue() >>> (int) rl.longValue());
            default -> {
                return unresolved(b, "지원 밖 연산자: " + b.op());
            }
        }
        // The cast is needed because the two branches of the conditional have different record
        // types.
        return new Outcome.Ok<>(isLong ? (ConstantValue) new ConstantValue.LongConst(res)
                : new ConstantValue.IntConst((int) res));
    }

    // ---- 값 변환 도우미 ----

    private static String asString(ConstantValue v) {
        // Produces the text Java concatenation would give for each constant kind. For example 1.0f
        // becomes "1.0" and a null constant becomes "null".
        if (v instanceof ConstantValue.StringConst s) return s.value();
        if (v instanceof ConstantValue.IntConst i) return Integer.toString(i.value());
        if (v instanceof ConstantValue.LongConst l) return Long.toString(l.value());
        if (v instanceof ConstantValue.CharConst c) return Character.toString(c.value());
        if (v instanceof ConstantValue.BooleanConst b) return Boolean.toString(b.value());
        if (v instanceof ConstantValue.FloatConst f) return Float.toString(f.value());
        if (v instanceof ConstantValue.DoubleConst d) return Double.toString(d.value());
        if (v instanceof ConstantValue.NullConst) return "null";
        // Any other constant kind adds nothing to the string.
        return "";
    }

    private static boolean isFloating(ConstantValue v) {
        return v instanceof ConstantValue.FloatConst || v instanceof ConstantValue.DoubleConst;
    }

    /**
     * Returns null for non-numeric kinds (boolean, string, null), which callers turn into
     * Unresolved. Long values above 2^53 may round when widened to double.
     */
    private static Double numeric(ConstantValue v) {
        if (v instanceof ConstantValue.IntConst i) return (double) i.value();
        if (v instanceof ConstantValue.LongConst l) return (double) l.value();
        if (v instanceof ConstantValue.FloatConst f) return (double) f.value();
        if (v instanceof ConstantValue.DoubleConst d) return d.value();
        if (v instanceof ConstantValue.CharConst c) return (double) c.value();
        return null;
    }

    /**
     * Returns null for float and double as well, so this is used only after the floating path has
     * been ruled out.
     */
    private static Long integral(ConstantValue v) {
        if (v instanceof ConstantValue.IntConst i) return (long) i.value();
        if (v instanceof ConstantValue.LongConst l) return l.value();
        if (v instanceof ConstantValue.CharConst c) return (long) c.value();
        return null;
    }

    /**
     * Unresolved carries an INFO diagnostic at the node's own location, plus an empty list.
     */
    private static Outcome<ConstantValue> unresolved(ExprNode at, String msg) {
        return new Outcome.Unresolved<>(new Diagnostic(Severity.INFO,
                ReasonCodes.CONST_UNRESOLVED,
                msg, at.location(), at.location().file(), List.of("R4-1")),
                List.of());
    }

    /**
     * Failed carries a WARN diagnostic under the fold-error code.
     */
    private static Outcome<ConstantValue> failed(ExprNode at, String msg) {
        return new Outcome.Failed<>(new Diagnostic(Severity.WARN,
                ReasonCodes.CONST_FOLD_ERROR,
                msg, at.location(), at.location().file(), List.of("R4-1")));
    }
}
