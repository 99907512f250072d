/*
 * Validates a reason code and its category so that only well-formed codes with a listed prefix can
 * be built. The constructor checks the pattern, that the category equals the text before the first
 * dash, and that this prefix is allowed. The of method derives the category from the code itself.
 */
package tgen.domain.common;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * 구조화된 사유 코드 — 문자열 매직이 아니다.
 * 형식 불변식: 대문자 접두사·구분자·나머지가 위반하면 생성 자체가 거부된다.
 */
public record ReasonCode(String code, String category) {

    private static final Pattern CODE_PATTERN = Pattern.compile("[A-Z]+-[A-Z0-9-]+");

    public static final Set<String> ALLOWED_PREFIXES =
            Set.of("CFG", "IN", "ENC", "PARSE", "CLS", "TYPE", "MATCH", "SCOPE",
                    "BR", "CONST", "SQL", "LINK", "SYN",
                    "GEN", "FW", "DB", "OUT", "INT", "STORE", "WEB", "SESS");

    public ReasonCode(String code, String category) {
        if (code == null || category == null) {
            throw new IllegalArgumentException("code·category 는 null 일 수 없다");
        }
        if (!CODE_PATTERN.matcher(code).matches()) {
            throw new IllegalArgumentException(
                    "사유 코드 형식 위반(기대: [A-Z]+-[A-Z0-9-]+): " + code);
        }
        // The pattern match above guarantees a dash after at least one letter, so indexOf never
        // returns -1 here; "PARSE-E01" gives the prefix "PARSE".
        String prefix = code.substring(0, code.indexOf('-'));
        if (!category.equals(prefix)) {
            throw new IllegalArgumentException(
                    "category 는 접두사와 같아야 한다: category=" + category + ", 접두사=" + prefix);
        }
        if (!ALLOWED_PREFIXES.contains(prefix)) {
            throw new IllegalArgumentException(
                    "허용되지 않은 접두사: " + prefix + " (설계서 §3.2.1 접두사 표에 없음) code=" + code);
        }
        this.code = code;
        this.category = category;
    }

    public static ReasonCode of(String code) {
        if (code == null) {
            throw new IllegalArgumentException("code 는 null 일 수 없다");
        }
        int dash = code.indexOf('-');
        // A missing dash (-1) or a leading one (0) is rejected before substring is called; the
        // constructor still checks the full pattern.
        if (dash <= 0) {
            throw new IllegalArgumentException("사유 코드에 접두사 구분 '-' 가 없다: " + code);
        }
        return new ReasonCode(code, code.substring(0, dash));
    }
}
