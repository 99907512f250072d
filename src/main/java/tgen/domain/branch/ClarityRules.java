/*
 * Pure static checks for getter-style names and operand clarity. isGetterName decides whether a
 * call looks like a getter. propertyNameOf strips a get or is prefix and hands the rest to
 * decapitalize. isClearComparand classifies operand kinds. No state is shared, so the methods can
 * be called in any order.
 */
package tgen.domain.branch;

import java.util.Set;

/**
 * 명료성 규칙의 형태만 판별하는 순수 함수 모음.
 *
 * <p>getter 의 이름이 getter 꼴인가(반환 타입을 같이 받는다 — boolean 으로 돌아가는 메서드만 {@code is} 이름을
 * 쓸 수 있다), 그 getter 가 가리키는 속성명은 무엇인가, 이름을 소문자로 시작하게 깎는다(JavaBeans
 * decapitalize), 그리고 피연산자 종류가 그 자체로 명료한가를 판별한다.
 */
public final class ClarityRules {

    /** 이름이나 생김이 getter 와 닮았지만 getter 로 보지 않는 메서드들. */
    private static final Set<String> NON_GETTER_NAMES = Set.of(
            "getClass", "hashCode", "toString", "size", "length", "clone");

    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private ClarityRules() {
    }

    /**
     * 이름과 생김으로 getter 인가. {@code get} 또는 {@code is} 접두(뒤 글자가 대문자)이고, 인수가 없으며,
     * {@code is} 는 boolean 을 돌려줄 때만 허용한다. {@code getClass} 같은 비-getter 이름은 걸러진다.
     *
     * @param methodName 메서드 이름
     * @param argumentCount 인수 개수
     * @param returnsBoolean 반환 타입이 boolean 인가
     * @return getter 꼴인가
     */
    public static boolean isGetterName(String methodName, int argumentCount, boolean returnsBoolean) {
        if (methodName == null) throw new IllegalArgumentException("methodName 은 null 일 수 없다");
        // Arity and the deny-list are checked before any prefix test, so size() or getClass() is
        // rejected even though it has no arguments.
        if (argumentCount != 0 || NON_GETTER_NAMES.contains(methodName)) return false;
        // The length guard keeps charAt(3) in range. For example, "get" alone is three characters
        // long and falls through, "getName" passes because 'N' is uppercase, and "getaway" fails
        // on the lowercase 'a'.
        if (methodName.length() > 3 && methodName.startsWith("get")
                && Character.isUpperCase(methodName.charAt(3))) return true;
        // The is-prefix counts only when returnsBoolean is true, so "isEnabled" with
        // returnsBoolean false returns false.
        return returnsBoolean && methodName.length() > 2 && methodName.startsWith("is")
                && Character.isUpperCase(methodName.charAt(2));
    }

    /**
     * getter 이름이 가리키는 속성명 — {@code get} 뒤를 decapitalize 한 것. {@code is} getter 면 {@code is} 를
     * 걷어낸다({@code isEnabled} → {@code enabled}).
     *
     * @param getterName getter 메서드 이름(예: {@code getUserType})
     * @return 속성명(예: {@code userType})
     */
    public static String propertyNameOf(String getterName) {
        if (getterName == null) throw new IllegalArgumentException("getterName 은 null 일 수 없다");
        // The get test runs before the is test, and neither looks at the following letter. For
        // example, "getUserType" leaves "UserType", which becomes "userType", and a name with
        // neither prefix is decapitalized whole.
        String rest = getterName.startsWith("get") ? getterName.substring(3)
                : getterName.startsWith("is") ? getterName.substring(2) : getterName;
        return decapitalize(rest);
    }

    /**
     * 이름의 첫 글자를 소문자로 — JavaBeans decapitalize. 앞의 두 글자가 모두 대문자면 건드리지 않는다
     * ({@code URL} 같은 첫머리 약어).
     *
     * @param name 깎을 이름
     * @return decapitalize 된 이름
     */
    public static String decapitalize(String name) {
        if (name == null) throw new IllegalArgumentException("name 은 null 일 수 없다");
        // Empty input is returned as is, which also keeps charAt(0) below in range.
        if (name.isEmpty()) return name;
        // Two leading capitals mark a leading acronym: "URL" and "URLPath" stay unchanged, while
        // "Url" becomes "url".
        if (name.length() > 1 && Character.isUpperCase(name.charAt(0))
                && Character.isUpperCase(name.charAt(1))) return name;
        // Only the first character changes, so a single letter such as "X" becomes "x".
        char[] c = name.toCharArray();
        c[0] = Character.toLowerCase(c[0]);
        return new String(c);
    }

    /**
     * 피연산자 종류가 그 자체로 명료한가 — 리터럴·null·상수 참조·열거 상수·상수식·조립은 명료하고,
     * SQL 속성 텍스트와 값 집합은 명료하지 않다.
     *
     * @param kind 피연산자 종류
     * @return 그 자체로 명료한가
     */
    public static boolean isClearComparand(OperandKind kind) {
        if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
        // The switch expression has no default and must be exhaustive, so adding an OperandKind
        // constant stops compilation until the new kind is classified here.
        return switch (kind) {
            case LITERAL, NULL, CONSTANT_REF, ENUM_CONSTANT, CONSTANT_EXPRESSION, COMPOSED -> true;
            case SQL_ATTRIBUTE_TEXT, VALUE_SET -> false;
        };
    }
}
