/*
 * Records one key whose value was replaced while settings were combined, keeping the losing and
 * the winning value together with their sources. The constructor refuses an empty key and null in
 * the other four fields. Unknown parts are passed as empty strings.
 */
package tgen.domain.config;

/** 한 키의 덮어쓰기 기록.
 *
 * <p>{@code previousValue}/{@code previousSource}는 직전에 이겨 있던 값과 그 출처이고,
 * {@code winningValue}/{@code winningSource}는 그 위에 덮어쓴 값과 출처다. */
public record OverrideRecord(String key, String previousValue, String previousSource,
                             String winningValue, String winningSource) {
    public OverrideRecord {
        // Later messages append the key so a failure names the affected setting.
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("key 는 비어 있을 수 없다");
        if (previousValue == null) throw new IllegalArgumentException("previousValue 는 null 일 수 없다(모르면 \"\"): " + key);
        if (previousSource == null) throw new IllegalArgumentException("previousSource 는 null 일 수 없다(모르면 \"\"): " + key);
        if (winningValue == null) throw new IllegalArgumentException("winningValue 는 null 일 수 없다(모르면 \"\"): " + key);
        if (winningSource == null) throw new IllegalArgumentException("winningSource 는 null 일 수 없다(모르면 \"\"): " + key);
    }
}
