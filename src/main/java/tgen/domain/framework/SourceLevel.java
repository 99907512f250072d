/*
 * Wraps a JdkLevel as a source level and adds no bound beyond JdkLevel's own minimum of 2.
 */
package tgen.domain.framework;

/** 소스 레벨(상한 없음). */
public record SourceLevel(JdkLevel level) {

    public SourceLevel {
        if (level == null) {
            throw new IllegalArgumentException("level 은 null 일 수 없다");
        }
    }

    public static SourceLevel parse(String raw) {
        return new SourceLevel(JdkLevel.parse(raw));
    }
}
