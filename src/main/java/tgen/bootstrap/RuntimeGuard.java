/*
 * Pure JDK-version checks with no property reads or IO. parseMajor turns a specification-version
 * string into a major number, or -1 when it cannot. decide then compares that number against 17,
 * and belowMinimumMessage builds the text shown for BELOW_MINIMUM.
 */
package tgen.bootstrap;

/**
 * JDK 버전 게이트 판정기(순수 판정).
 *
 * <p>이미 읽힌 런타임 JDK 주 버전을 받아 최소 요구({@value #MIN_JDK_MAJOR}) 충족 여부를
 * 판정한다. 시스템 프로퍼티·IO에 의존하지 않는다.</p>
 */
public final class RuntimeGuard {

    /** 최소 JDK 주 버전. */
    public static final int MIN_JDK_MAJOR = 17;

    /** 판정 결과. */
    public enum Decision {
        /** JDK 17 이상 — 진행한다. */
        PROCEED,
        /** JDK 17 미만. */
        BELOW_MINIMUM,
        /** 판정 불가(음수 입력). */
        UNKNOWN
    }

    /**
     * Throwing here means even reflective instantiation fails.
     */
    private RuntimeGuard() {
        throw new AssertionError("유틸 클래스 — 인스턴스화 금지");
    }

    /**
     * JDK 주 버전을 최소 요구({@value #MIN_JDK_MAJOR})에 견준다.
     *
     * @param runtimeMajor 런타임 JDK 주 버전
     * @return PROCEED(충족) / BELOW_MINIMUM(미충족) / UNKNOWN(음수 입력)
     */
    public static Decision decide(int runtimeMajor) {
        // Only negative input is UNKNOWN; 0 is reported as BELOW_MINIMUM.
        if (runtimeMajor < 0) {
            return Decision.UNKNOWN;
        }
        // 17 itself proceeds; 16 is below the minimum.
        return runtimeMajor < MIN_JDK_MAJOR ? Decision.BELOW_MINIMUM : Decision.PROCEED;
    }

    /**
     * BELOW_MINIMUM일 때 출력할 사용자 메시지를 만든다.
     *
     * @param runtimeMajor 실제 감지된 주 버전
     * @return 진단 메시지
     */
    public static String belowMinimumMessage(int runtimeMajor) {
        return "JDK " + MIN_JDK_MAJOR + " 이상이 필요하다(현재 감지: "
                + runtimeMajor + "). JDK " + MIN_JDK_MAJOR + " 이상으로 실행하십시오.";
    }

    /**
     * java.specification.version 형식 문자열에서 주 버전을 추출한다.
     *
     * <p>{@code 1.x} 형식은 {@code "1.8" → 8}, 그 밖에는 선행 숫자열({@code "17" → 17}).
     * 파싱 불가면 {@code -1}을 돌려준다(→ {@link #decide}가 UNKNOWN).</p>
     *
     * @param spec java.specification.version 값(예: "17", "1.8")
     * @return 주 버전 또는 -1
     */
    public static int parseMajor(String spec) {
        if (spec == null || spec.isEmpty()) {
            return -1;
        }
        // "1.8" 형식은 선행 "1." 접두사를 떼어 8을 얻는다.
        String head = spec.startsWith("1.") ? spec.substring(2) : spec;
        int end = 0;
        // The scan stops at the first non-digit, e.g. "21-ea" gives 21.
        while (end < head.length() && Character.isDigit(head.charAt(end))) {
            end++;
        }
        // No leading digit, as in "abc", gives -1.
        if (end == 0) {
            return -1;
        }
        // A digit run too long for int fails parsing and gives -1.
        try {
            return Integer.parseInt(head.substring(0, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
