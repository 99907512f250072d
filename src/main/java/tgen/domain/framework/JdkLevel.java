/*
 * Reduces JDK version strings to a single integer feature number so that levels compare as plain
 * ints. parse trims the input, strips a leading "1." and hands the rest to Integer.parseInt. The
 * compact constructor then enforces the lower bound of 2.
 */
package tgen.domain.framework;

/**
 * JDK 레벨. 역사적 "1.N" 표기("1.4" -> feature 4, "1.5" -> 5)와
 * 순수 메이저("8","11","17") 표기를 모두 파싱한다. 하한은 1.2(= 2). 상한은 두지 않는다.
 */
public record JdkLevel(int feature) implements Comparable<JdkLevel> {

    /** 하한: 1.2 = feature 2. */
    public static final int MIN_FEATURE = 2;

    public JdkLevel {
        if (feature < MIN_FEATURE) {
            throw new IllegalArgumentException(
                    "feature 는 " + MIN_FEATURE + " 이상이어야 한다(1.2 가 하한): " + feature);
        }
    }

    public static JdkLevel parse(String raw) {
        if (raw == null) {
            throw new IllegalArgumentException("raw 는 null 일 수 없다");
        }
        String s = raw.trim();
        if (s.isEmpty()) {
            throw new IllegalArgumentException("raw 는 빈 문자열일 수 없다");
        }
        int feature;
        try {
            // Example: "1.5" becomes 5 and "17" stays 17. "1.8.0" fails because "8.0" is not an
            // integer. "1.1" parses to 1, which the constructor then rejects.
            if (s.startsWith("1.")) {
                feature = Integer.parseInt(s.substring(2));
            } else {
                feature = Integer.parseInt(s);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("JDK 버전 문자열을 해석할 수 없다: " + raw, e);
        }
        return new JdkLevel(feature);
    }

    /** this >= other(주어진 하한 이상인가). */
    public boolean isAtLeast(JdkLevel other) {
        if (other == null) {
            throw new IllegalArgumentException("other 는 null 일 수 없다");
        }
        // Agrees with compareTo: isAtLeast(x) is true exactly when compareTo(x) >= 0.
        return this.feature >= other.feature;
    }

    @Override
    public int compareTo(JdkLevel other) {
        if (other == null) {
            throw new IllegalArgumentException("other 는 null 일 수 없다");
        }
        return Integer.compare(this.feature, other.feature);
    }
}
