/*
 * Validates one case a dimension contributes: the test method that covers it, the branch case ids
 * it covers, how it is covered and a readable description. Every check runs in the compact
 * constructor, so a built value never holds a null field, and covers is stored as an unmodifiable
 * copy.
 */
package tgen.spi;

import java.util.List;

import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.Disposition;

/**
 * 차원이 내는 기여 케이스(한 건).
 *
 * @param testMethodName 그 기여 케이스를 커버하는 테스트 메서드(null·빈 문자열 금지)
 * @param covers     커버하는 케이스들(빈 목록 가능. null 금지)
 * @param disposition 커버 방법
 * @param description 사람이 읽을 기여 설명(비어 있을 수 있다. null 금지)
 */
public record ContributedCase(
        String testMethodName, List<BranchCaseId> covers, Disposition disposition, String description) {

    public ContributedCase {
        if (testMethodName == null || testMethodName.isEmpty()) {
            throw new IllegalArgumentException("testMethodName 은 null·빈 문자열일 수 없다");
        }
        if (covers == null) {
            throw new IllegalArgumentException("covers 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (BranchCaseId c : covers) {
            if (c == null) {
                throw new IllegalArgumentException("covers 에 null 원소가 있다");
            }
        }
        if (disposition == null) {
            throw new IllegalArgumentException("disposition 은 null 일 수 없다");
        }
        if (description == null) {
            throw new IllegalArgumentException("description 은 null 일 수 없다(없으면 \"\")");
        }
        // Copied last, after every check passes; an empty covers list is allowed.
        covers = List.copyOf(covers);
    }
}
