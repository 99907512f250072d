/*
 * Implements three-valued logic in which UNKNOWN carries through unless the other operand settles
 * the answer.
 */
package tgen.domain.common;

public enum Tri {
    YES,
    NO,
    UNKNOWN;

    // boolean 을 Tri 로
    public static Tri of(boolean value) {
        return value ? YES : NO;
    }

    // A AND B
    public Tri and(Tri other) {
        requireNonNull(other);
        // NO is checked before UNKNOWN, so NO.and(UNKNOWN) is NO while YES.and(UNKNOWN) is
        // UNKNOWN.
        if (this == NO || other == NO) { return NO; }
        if (this == UNKNOWN || other == UNKNOWN) { return UNKNOWN; }
        return YES;
    }
    // A OR B
    public Tri or(Tri other) {
        requireNonNull(other);
        // YES is checked first, so UNKNOWN.or(YES) is YES but NO.or(UNKNOWN) stays UNKNOWN.
        if (this == YES || other == YES) { return YES; }
        if (this == UNKNOWN || other == UNKNOWN) { return UNKNOWN; }
        return NO;
    }

    // b.not()
    public Tri not() {
        return switch (this) {
            case YES     -> NO;
            case NO      -> YES;
            case UNKNOWN -> UNKNOWN;
        };
    }

    private static void requireNonNull(Tri other) {
        if (other == null) {
            throw new IllegalArgumentException("other 는 null 일 수 없다");
        }
    }
}
