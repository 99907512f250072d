/*
 * One name lookup an analysis unit made (what was asked in which scope with which imports) and
 * what it found, so the invalidator can repeat the lookup and compare.
 */
package tgen.spi;

/**
 * 이름 조회 기록.
 *
 * @param kind 조회 종류
 * @param scopePackage 조회한 패키지
 * @param queryKey 조회한 이름
 * @param importsHash 조회 시 import 목록의 지문
 * @param resultStatus 결과 상태
 * @param resultHash 결과 지문
 */
public record NameLookupRecord(LookupKind kind, String scopePackage, String queryKey,
        String importsHash, String resultStatus, String resultHash) {

    /** 조회 종류. */
    public enum LookupKind {
        TYPE, STATIC_MEMBER, CONSTANT
    }

    public NameLookupRecord {
        if (kind == null || scopePackage == null || queryKey == null || importsHash == null
                || resultStatus == null || resultHash == null) {
            throw new IllegalArgumentException("NameLookupRecord 의 구성 요소는 null 일 수 없다");
        }
    }

    /** 같은 조회를 지금 다시 할 때의 키(종류·범위·이름·import 지문). */
    public String currentResultKey() {
        return kind + "|" + scopePackage + "|" + queryKey + "|" + importsHash;
    }

    /** 기록된 결과(상태·지문). */
    public String recordedResult() {
        return resultStatus + "|" + resultHash;
    }
}
