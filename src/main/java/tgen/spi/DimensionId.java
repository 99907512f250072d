/*
 * Names a contribution dimension by a non-blank string, with constants for the built-in ones and
 * ordering by that string so sorted output is deterministic.
 */
package tgen.spi;

/**
 * 기여 차원 식별자.
 */
public record DimensionId(String value) implements Comparable<DimensionId> {

    public static final DimensionId WEB = new DimensionId("WEB");
    public static final DimensionId FRAMEWORK = new DimensionId("FRAMEWORK");
    public static final DimensionId SESSION = new DimensionId("SESSION");
    public static final DimensionId TEST_CLASSPATH = new DimensionId("TEST_CLASSPATH");

    public DimensionId {
        if (value == null) {
            throw new IllegalArgumentException("value 는 null 일 수 없다");
        }
        // isBlank also rejects the empty string and whitespace-only values such as " ".
        if (value.isBlank()) {
            throw new IllegalArgumentException("value 는 공백만일 수 없다: '" + value + "'");
        }
    }

    public static DimensionId of(String value) {
        return new DimensionId(value);
    }

    /** 값 기준 결정적 정렬. */
    @Override
    public int compareTo(DimensionId other) {
        // Plain case-sensitive String order: "SESSION" sorts before "WEB".
        return value.compareTo(other.value);
    }
}
