/*
 * Identifies one unit in the dependency graph by kind and key string. Both must be non-null, but
 * an empty key is accepted.
 */
package tgen.spi;

/**
 * 의존성 그래프의 분석 단위 키 — 종류와 그 안의 식별 문자열.
 */
public record AnalysisUnitKey(UnitKind kind, String key) {

    /** 분석 단위의 종류. */
    public enum UnitKind {
        SOURCE,
        CP_ENTRY,
        /** 비-코드 리소스(XML) 단위. */
        RESOURCE
    }

    public AnalysisUnitKey {
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (key == null) {
            throw new IllegalArgumentException("key 는 null 일 수 없다");
        }
    }
}
