/*
 * Converts each ConstantValue variant to and from a pair of plain strings, a kind tag and a value
 * text, for the cache file. When writing, kindOf and textOf are used together, and decode takes
 * the same pair back. Each kind tag must therefore stay spelled the same in all three methods.
 * Enum constants carry their declaring type through encodeQn and decodeQn, so the package and
 * nesting survive the round trip. originOf reads a stored origin name and treats null as SOURCE.
 */
package tgen.infra.store;

import java.util.Arrays;
import java.util.List;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.UnresolvedTypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.Severity;

/**
 * {@link ConstantValue} 의 평문 캐시 파일 표현 — kind 태그 + value 텍스트.
 * enum 타입은 round-trip 을 위해 풀 한정 구조가 필요하므로 compact 표현을 쓴다.
 */
final class ConstantValueCodec {

    private ConstantValueCodec() { }

    /**
     * The checks run in a fixed order, and any variant not listed throws. A new ConstantValue kind
     * needs a matching branch here, in textOf and in decode.
     */
    static String kindOf(ConstantValue v) {
        if (v instanceof ConstantValue.IntConst) return "INT";
        if (v instanceof ConstantValue.LongConst) return "LONG";
        if (v instanceof ConstantValue.FloatConst) return "FLOAT";
        if (v instanceof ConstantValue.DoubleConst) return "DOUBLE";
        if (v instanceof ConstantValue.CharConst) return "CHAR";
        if (v instanceof ConstantValue.BooleanConst) return "BOOLEAN";
        if (v instanceof ConstantValue.StringConst) return "STRING";
        if (v instanceof ConstantValue.NullConst) return "NULL";
        if (v instanceof ConstantValue.EnumConst) return "ENUM";
        if (v instanceof ConstantValue.ClassConst) return "CLASS";
        throw new IllegalArgumentException("알 수 없는 ConstantValue 종류: " + v.getClass());
    }

    static String textOf(ConstantValue v) {
        if (v instanceof ConstantValue.IntConst c) return Integer.toString(c.value());
        if (v instanceof ConstantValue.LongConst c) return Long.toString(c.value());
        if (v instanceof ConstantValue.FloatConst c) return Float.toString(c.value());
        if (v instanceof ConstantValue.DoubleConst c) return Double.toString(c.value());
        // A char is written as its numeric code, so 'A' becomes "65", and decode reads it back
        // with Integer.parseInt.
        if (v instanceof ConstantValue.CharConst c) return Integer.toString((int) c.value());
        if (v instanceof ConstantValue.BooleanConst c) return Boolean.toString(c.value());
        if (v instanceof ConstantValue.StringConst c) return c.value();
        // NULL carries an empty text, and decode ignores the text for this kind.
        if (v instanceof ConstantValue.NullConst) return "";
        if (v instanceof ConstantValue.EnumConst c) {
            // Example: constant RED of nested enum Outer.Color in package p gives
            // "p|Outer$Color#RED". decode splits this at the last '#'.
            return encodeQn(c.enumType()) + "#" + c.constantName();
        }
        // Only the written form of the type is kept. decode rebuilds it as an UnresolvedTypeRef
        // with no arguments and an INFO diagnostic, so the resolved type is not restored.
        if (v instanceof ConstantValue.ClassConst c) return c.type().asWritten();
        throw new IllegalArgumentException("알 수 없는 ConstantValue 종류: " + v.getClass());
    }

    static ConstantValue decode(String kind, String text) {
        // A null text is read as empty, which lets NULL and STRING decode. For the numeric kinds
        // an empty text still throws NumberFormatException.
        String t = text == null ? "" : text;
        return switch (kind) {
            case "INT" -> new ConstantValue.IntConst(Integer.parseInt(t));
            case "LONG" -> new ConstantValue.LongConst(Long.parseLong(t));
            case "FLOAT" -> new ConstantValue.FloatConst(Float.parseFloat(t));
            case "DOUBLE" -> new ConstantValue.DoubleConst(Double.parseDouble(t));
            case "CHAR" -> new ConstantValue.CharConst((char) Integer.parseInt(t));
            // Boolean.parseBoolean yields false for anything but "true" in any case, so this kind
            // never throws.
            case "BOOLEAN" -> new ConstantValue.BooleanConst(Boolean.parseBoolean(t));
            case "STRING" -> new ConstantValue.StringConst(t);
            case "NULL" -> new ConstantValue.NullConst();
            case "ENUM" -> {
                // If the text has no '#', h is -1 and substring(0, -1) throws
                // StringIndexOutOfBoundsException.
                int h = t.lastIndexOf('#');
                QualifiedName type = decodeQn(t.substring(0, h));
                yield new ConstantValue.EnumConst(type, t.substring(h + 1));
            }
            case "CLASS" -> new ConstantValue.ClassConst(new UnresolvedTypeRef(
                    t,
                    List.of(),
                    new Diagnostic(Severity.INFO, ReasonCode.of("STORE-QUERY-FAILED"),
                            "ClassConst 의 타입 참조는 I-2b 에서 근사 복원", null, t, List.of())));
            default -> throw new IllegalArgumentException("알 수 없는 상수 종류: " + kind);
        };
    }

    /** "패키지|a$b$C" 형식 인코딩 — 패키지/단순명에 '|'·'$' 가 없다는 가정 (Java 식별자 규칙). */
    static String encodeQn(QualifiedName qn) {
        // Example: package "a.b" with simple names [Outer, Inner] gives "a.b|Outer$Inner". An
        // empty package name gives a text starting with '|'.
        return qn.packageName() + "|" + String.join("$", qn.simpleNames());
    }

    static QualifiedName decodeQn(String s) {
        // The first '|' separates the package from the names, and splitting on '$' rebuilds the
        // nested names in order. Without a '|', bar is -1 and substring throws.
        int bar = s.indexOf('|');
        String pkg = s.substring(0, bar);
        String rest = s.substring(bar + 1);
        return new QualifiedName(pkg, Arrays.asList(rest.split("\\$")));
    }

    static Origin originOf(String s) {
        // Origin.valueOf throws IllegalArgumentException for a name that is not an Origin
        // constant.
        return s == null ? Origin.SOURCE : Origin.valueOf(s);
    }
}
