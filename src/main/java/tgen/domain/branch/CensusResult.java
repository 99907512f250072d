package tgen.domain.branch;

/** 카운트 대조의 결과 — {@link CensusCheck} 참고. */
public enum CensusResult {
    /** 센 수가 비교 대상 카운트와 일치한다. */
    MATCH,
    /** 센 수가 비교 대상 카운트와 어긋난다. */
    MISMATCH,
    /** 비교할 카운트가 없어 대조할 수 없었다. */
    UNCOMPARABLE
}
