/*
 * Records one ledger tally. It refuses to exist unless every count is non-negative and the branch
 * case total equals the sum of the three disposition counts.
 */
package tgen.domain.plan;

/**
 * 원장의 한 요약 — 브랜치 케이스 처분 수와 테스트 메서드 수.
 *
 * <p>모든 수치는 {@code 0} 이상이다. 장부 불변식 {@code branchCaseCount ==
 * generated+placeholder+notAnalyzed}를 이 레코드가 보증한다.
 *
 * @param runnableTestMethods    placeholder가 아닌 test method 수
 * @param placeholderTestMethods placeholder-only test method 수
 * @param branchCaseCount        branch case 총수
 * @param generatedCaseCount     GENERATED 처분 케이스 수
 * @param placeholderCaseCount   PLACEHOLDER 처분 케이스 수
 * @param notAnalyzedCaseCount   NOT_ANALYZED 처분 케이스 수
 */
public record LedgerSummary(
        int runnableTestMethods,
        int placeholderTestMethods,
        int branchCaseCount,
        int generatedCaseCount,
        int placeholderCaseCount,
        int notAnalyzedCaseCount) {

    public LedgerSummary {
        // The two test method counts are checked only for sign; nothing links them to the case
        // counts.
        if (runnableTestMethods < 0 || placeholderTestMethods < 0 || branchCaseCount < 0
                || generatedCaseCount < 0 || placeholderCaseCount < 0 || notAnalyzedCaseCount < 0) {
            throw new IllegalArgumentException("모든 수치는 0 이상이어야 한다");
        }
        // Example: generated 3, placeholder 1 and not analyzed 2 give partitionSum 6. A
        // branchCaseCount of 6 is accepted, while 5 is rejected with a message listing all three
        // parts.
        int partitionSum = generatedCaseCount + placeholderCaseCount + notAnalyzedCaseCount;
        if (branchCaseCount != partitionSum) {
            throw new IllegalArgumentException(
                    "branchCaseCount(" + branchCaseCount + ") 는 처분별 합("
                            + partitionSum + " = GENERATED " + generatedCaseCount
                            + " + PLACEHOLDER " + placeholderCaseCount + " + NOT_ANALYZED "
                            + notAnalyzedCaseCount + ")과 같아야 한다(장부 보존)");
        }
    }
}
