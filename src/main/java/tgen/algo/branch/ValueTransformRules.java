/*
 * Implements the standard value-preserving transform rules and hands them out as one list. Each
 * rule recognises only its own expression shape in unwrap and returns NotFound for anything else.
 * Its inverse answers either with an input constant or with an Unresolved diagnostic built by the
 * shared helper. The rules share no state. Each unwrap removes exactly one layer, so a nested
 * transform such as Integer.parseInt(s.trim()) needs one unwrap per layer.
 */
package tgen.algo.branch;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import tgen.domain.body.BinaryExpr;
import tgen.domain.body.BinaryOp;
import tgen.domain.body.CastExpr;
import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.body.LiteralExpr;
import tgen.domain.body.MethodCallExpr;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;

/**
 * R4-1 값-보존 변환 규칙 모음: trim, 대소문자 변환, 수 parse, valueOf/toString/문자열 접합,
 * 캐스트.
 */
public final class ValueTransformRules {

    private ValueTransformRules() {
    }

    /**
     * The order is fixed: trim, case, number parse, valueOf, cast. Integer.valueOf(x) is claimed
     * by NumberParseRule and String.valueOf(x) by ValueOfRule, because each rule checks the
     * receiver text.
     */
    public static List<ValueTransformRule> standard() {
        return List.of(
                new TrimRule(),
                new CaseRule(),
                new NumberParseRule(),
                new ValueOfRule(),
                new CastRule());
    }

    /**
     * Shared NotFound meaning the expression is not this rule's shape, not that anything failed.
     */
    private static Outcome<ExprNode> no() {
        return new Outcome.NotFound<>("이 변환 아님", List.of("값 보존 변환"));
    }

    /**
     * Builds an Unresolved outcome with an INFO diagnostic under reason BR_TRANSFORM_NOT_FIXPOINT,
     * tagged R4-1 and carrying the given explanation.
     */
    private static Outcome<ConstantValue> cannot(String why) {
        return new Outcome.Unresolved<>(new Diagnostic(
                Severity.INFO,
                ReasonCodes.BR_TRANSFORM_NOT_FIXPOINT,
                why,
                new SourceLocation("", 0, 0, Origin.SOURCE),
                "",
                List.of("R4-1")), List.of());
    }

    /** x.trim() / x.strip() → inner=x. inverse = 분기 리터럴이 앞뒤 공백 없는
     *  고정점일 때만 그 리터럴(= 입력 문자열). 앞뒤 공백이 있는 리터럴은 trim 결과로
     *  나올 수 없어 Unresolved. 문자열이 아닌 상수는 그대로 돌려준다. */
    static final class TrimRule implements ValueTransformRule {

        @Override public String ruleId() {
            return "string.trim";
        }

        @Override public Outcome<ExprNode> unwrap(ExprNode expr) {
            // Only a no-argument call with an explicit receiver matches, so a static or
            // argument-taking method named trim is left alone.
            if (expr instanceof MethodCallExpr c
                    && c.target().isPresent()
                    && c.arguments().isEmpty()
                    && (c.name().equals("trim") || c.name().equals("strip"))) {
                return new Outcome.Ok<>(c.target().get());
            }
            return ValueTransformRules.no();
        }

        @Override public Outcome<ConstantValue> inverse(ConstantValue c,
                                                        Optional<TypeRef> sourceType) {
            if (c instanceof ConstantValue.StringConst s) {
                // A literal equal to its own trim is a fixpoint. For "abc", the input "abc" trims
                // back to "abc". For " abc", no input can produce it.
                if (!s.value().equals(s.value().trim())) {
                    return ValueTransformRules.cannot(
                            "trim 뒤에 앞뒤 공백 있는 값은 나올 수 없음");
                }
                return new Outcome.Ok<>(c);
            }
            // Non-string constants pass through unchanged.
            return new Outcome.Ok<>(c);
        }
    }

    /** x.toUpperCase() / x.toLowerCase() — 리터럴이 대문자 또는 소문자 고정점일 때만
     *  그대로 역매핑한다. 인자 없는 호출만 취급한다(Locale 인자가 있으면 다루지 않음). */
    static final class CaseRule implements ValueTransformRule {

        @Override public String ruleId() {
            return "string.case";
        }

        @Override public Outcome<ExprNode> unwrap(ExprNode expr) {
            if (expr instanceof MethodCallExpr c
                    && c.target().isPresent()
                    && c.arguments().isEmpty()
                    && (c.name().equals("toUpperCase")
                        || c.name().equals("toLowerCase"))) {
                return new Outcome.Ok<>(c.target().get());
            }
            return ValueTransformRules.no();
        }

        @Override public Outcome<ConstantValue> inverse(ConstantValue c,
                                                        Optional<TypeRef> sourceType) {
            if (c instanceof ConstantValue.StringConst s) {
                // Locale.ROOT keeps the check independent of the default locale. "ABC" is an upper
                // fixpoint, "abc" a lower one, "123" is both, and "Abc" is neither.
                boolean fixUpper = s.value().equals(s.value().toUpperCase(Locale.ROOT));
                boolean fixLower = s.value().equals(s.value().toLowerCase(Locale.ROOT));
                // The rule does not record which direction the call used, so either fixpoint is
                // accepted. A mixed-case literal can never equal an upper- or lower-cased result.
                if (!fixUpper && !fixLower) {
                    return ValueTransformRules.cannot(
                            "대소문자 변환의 고정점이 아님 — 그 분기는 어떤 입력으로도 타지 않음");
                }
                return new Outcome.Ok<>(c);
            }
            return new Outcome.Ok<>(c);
        }
    }

    /** Integer.parseInt(x) / Long.parseLong(x) / Double.parseDouble(x) /
     *  Integer.valueOf(x) 류 — 수신자가 수 래퍼 타입 이름일 때만 인자 x 를 inner 로 본다.
     *  역상은 정수/long 상수만 10진 문자열로 만든다(target=int 4 → x="4"). 그 밖의
     *  상수는 Unresolved. */
    static final class NumberParseRule implements ValueTransformRule {

        /**
         * Method names accepted with a numeric wrapper receiver. Here valueOf is only the wrapper
         * form, since String.valueOf fails isNumberType.
         */
        private static final Set<String> NAMES = Set.of(
                "parseInt", "parseLong", "parseDouble", "parseFloat",
                "parseShort", "parseByte", "valueOf");

        @Override public String ruleId() {
            return "number.parse";
        }

        @Override public Outcome<ExprNode> unwrap(ExprNode expr) {
            // Exactly one argument is required, so radix overloads such as parseInt(x, 16) are not
            // unwrapped.
            if (expr instanceof MethodCallExpr c
                    && c.arguments().size() == 1
                    && NAMES.contains(c.name())
                    && isNumberType(c.target())) {
                return new Outcome.Ok<>(c.arguments().get(0));
            }
            return ValueTransformRules.no();
        }

        private static boolean isNumberType(Optional<ExprNode> target) {
            if (target.isEmpty()) {
                return false;
            }
            // The receiver is compared by its source text, so only unqualified wrapper names
            // match. A java.lang.Integer receiver does not.
            String t = target.get().sourceText();
            return t.equals("Integer") || t.equals("Long") || t.equals("Double")
                    || t.equals("Float") || t.equals("Short") || t.equals("Byte");
        }

        @Override public Outcome<ConstantValue> inverse(ConstantValue c,
                                                        Optional<TypeRef> sourceType) {
            // IntConst 4 becomes StringConst "4", and IntConst -12 becomes "-12". That decimal
            // text is what parseInt reads back to the same value.
            if (c instanceof ConstantValue.IntConst i) {
                return new Outcome.Ok<>(new ConstantValue.StringConst(
                        Integer.toString(i.value())));
            }
            if (c instanceof ConstantValue.LongConst l) {
                return new Outcome.Ok<>(new ConstantValue.StringConst(Long.toString(l.value())));
            }
            // Double, float and all other constants end here, even though parseDouble and
            // parseFloat are unwrapped.
            return ValueTransformRules.cannot("parse 역산 대상이 정수 상수가 아님");
        }
    }

    /** String.valueOf(x) / x.toString() / "" + x / x + "" — 문자열 변환을 벗긴다.
     *  역상은 문자열 상수만 그대로 돌려준다. */
    static final class ValueOfRule implements ValueTransformRule {

        @Override public String ruleId() {
            return "string.valueOf";
        }

        @Override public Outcome<ExprNode> unwrap(ExprNode expr) {
            // The static form String.valueOf(x) unwraps to its single argument, and the receiver
            // text must be exactly String.
            if (expr instanceof MethodCallExpr c) {
                if (c.name().equals("valueOf")
                        && c.arguments().size() == 1
                        && c.target().map(ExprNode::sourceText).map("String"::equals).orElse(false)) {
                    return new Outcome.Ok<>(c.arguments().get(0));
                }
                // Any no-argument toString with a receiver is treated as value-preserving,
                // whatever the receiver's type.
                if (c.name().equals("toString")
                        && c.arguments().isEmpty()
                        && c.target().isPresent()) {
                    return new Outcome.Ok<>(c.target().get());
                }
            }
            // Concatenation with an empty string literal on either side unwraps to the other
            // operand. When both sides are empty literals, the right one is returned.
            if (expr instanceof BinaryExpr b && b.op() == BinaryOp.ADD) {
                if (isEmptyStr(b.left())) {
                    return new Outcome.Ok<>(b.right());
                }
                if (isEmptyStr(b.right())) {
                    return new Outcome.Ok<>(b.left());
                }
            }
            return ValueTransformRules.no();
        }

        /**
         * Only a literal node holding an empty StringConst qualifies; a variable or other
         * expression does not.
         */
        private static boolean isEmptyStr(ExprNode e) {
            return e instanceof LiteralExpr lit
                    && lit.value() instanceof ConstantValue.StringConst s
                    && s.value().isEmpty();
        }

        @Override public Outcome<ConstantValue> inverse(ConstantValue c,
                                                        Optional<TypeRef> sourceType) {
            // String constants are returned as they are. Any other constant is Unresolved, because
            // the inner expression's type is not known here.
            if (c instanceof ConstantValue.StringConst) {
                return new Outcome.Ok<>(c);
            }
            return ValueTransformRules.cannot("valueOf 역산: 원래 타입 미상");
        }
    }

    /** (T) x — 캐스트를 벗겨 operand 를 inner 로 보고, 상수는 그대로 돌려준다. */
    static final class CastRule implements ValueTransformRule {

        @Override public String ruleId() {
            return "cast";
        }

        @Override public Outcome<ExprNode> unwrap(ExprNode expr) {
            // Any cast matches, whatever its target type.
            if (expr instanceof CastExpr c) {
                return new Outcome.Ok<>(c.operand());
            }
            return ValueTransformRules.no();
        }

        @Override public Outcome<ConstantValue> inverse(ConstantValue c,
                                                        Optional<TypeRef> sourceType) {
            // The constant is returned unchanged, with no check that it fits the cast type or the
            // operand's type.
            return new Outcome.Ok<>(c);
        }
    }
}
