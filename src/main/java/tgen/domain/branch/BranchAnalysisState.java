package tgen.domain.branch;

/**
 * 메소드에 대한 브랜치 분석 결과의 상태.
 */
public enum BranchAnalysisState {
    /** 분석함, 브랜치 0개. */
    NO_BRANCH,
    /** 분석함, 브랜치 추출(완전). */
    BRANCH_EXTRACTED,
    /** 분석함, 브랜치 추출(부분). */
    BRANCH_PARTIAL,
    /** 분석하지 못함. */
    BRANCH_NOT_ANALYZED
}
