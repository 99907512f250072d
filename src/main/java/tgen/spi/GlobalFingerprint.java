/*
 * Identifies the global conditions a result was built under: schema, util and parser versions plus
 * a configuration fingerprint. Version agreement and configuration agreement are answered by
 * separate methods, so a caller can tell which of the two differs.
 */
package tgen.spi;

/**
 * 전역 지문.
 *
 * @param schemaVersion   스키마 버전
 * @param utilVersion     유틸 버전
 * @param parserVersion   파서 버전
 * @param configFingerprint 구성 지문
 */
public record GlobalFingerprint(
        String schemaVersion, String utilVersion, String parserVersion, String configFingerprint) {

    public GlobalFingerprint {
        if (schemaVersion == null
                || utilVersion == null
                || parserVersion == null
                || configFingerprint == null) {
            throw new IllegalArgumentException("GlobalFingerprint 의 모든 부분은 null 일 수 없다");
        }
    }

    /** 스키마·유틸·파서 버전이 모두 일치하는가. */
    public boolean versionsMatch(GlobalFingerprint other) {
        if (other == null) {
            throw new IllegalArgumentException("other 는 null 일 수 없다");
        }
        // All three versions must be equal by String.equals; the configuration fingerprint is not
        // compared here.
        return schemaVersion.equals(other.schemaVersion)
                && utilVersion.equals(other.utilVersion)
                && parserVersion.equals(other.parserVersion);
    }

    /** 구성 지문이 일치하는가. 버전 일치와 분리 판정한다. */
    public boolean configMatches(GlobalFingerprint other) {
        if (other == null) {
            throw new IllegalArgumentException("other 는 null 일 수 없다");
        }
        return configFingerprint.equals(other.configFingerprint);
    }
}
