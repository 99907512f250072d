/*
 * Builds one row of the branch case registry. A row names its case, owner, kind, label and source
 * location, and records what became of the case's test. Beyond the null checks, the constructor
 * ties reason and testMethod to the disposition, so a reader who knows the disposition knows which
 * optional fields can be read. infeasible, inlined and confidence are stored no matter which
 * disposition is set.
 */
package tgen.domain.branch;

import java.util.Optional;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.SourceLocation;

/**
 * 브랜치 케이스 레지스트리 1행.
 *
 * <p>testMethod 는 생성된 테스트 메소드 식별자, reason 은 자리표시자/미분석 사유 진단.
 * disposition 별 필드 불변식:
 * <ol>
 *   <li>GENERATED → testMethod 가 있고 reason 이 없다</li>
 *   <li>PLACEHOLDER → reason 이 있다(사유 진단)</li>
 *   <li>NOT_ANALYZED → reason 이 있다(왜 분석하지 못했나)</li>
 * </ol>
 */
public record BranchCaseEntry(
        BranchCaseId id,
        BranchOwner owner,
        BranchKind kind,
        String label,
        SourceLocation location,
        CaseDisposition disposition,
        Optional<Diagnostic> reason,
        Optional<String> testMethod,
        boolean infeasible,
        boolean inlined,
        Confidence confidence) {

    public BranchCaseEntry {
        if (id == null) throw new IllegalArgumentException("id 는 null 일 수 없다");
        if (owner == null) throw new IllegalArgumentException("owner 는 null 일 수 없다");
        if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
        if (label == null) throw new IllegalArgumentException("label 은 null 일 수 없다");
        if (location == null) throw new IllegalArgumentException("location 은 null 일 수 없다");
        if (disposition == null) {
            throw new IllegalArgumentException("disposition 은 null 일 수 없다");
        }
        if (reason == null) {
            throw new IllegalArgumentException("reason 은 null 일 수 없다(없으면 Optional.empty())");
        }
        if (testMethod == null) {
            throw new IllegalArgumentException("testMethod 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (confidence == null) {
            throw new IllegalArgumentException("confidence 는 null 일 수 없다");
        }
        // This is a switch statement over CaseDisposition, so it need not list every constant. A
        // disposition added later would pass with no field rule until a case is added here.
        switch (disposition) {
            case GENERATED -> {
                // For example, GENERATED with testMethod Optional.empty() throws here. GENERATED
                // with a method name and an empty reason passes both checks.
                if (testMethod.isEmpty()) {
                    throw new IllegalArgumentException(
                        "GENERATED 이면 testMethod 가 있어야 한다(디스크에 쓰인 테스트를 가리킨다)");
                }
                if (reason.isPresent()) {
                    throw new IllegalArgumentException(
                        "GENERATED 에는 reason 이 없어야 한다(실패가 아니다)");
                }
            }
            // PLACEHOLDER and NOT_ANALYZED require only a reason. testMethod is not checked in
            // these branches, so it may be present or absent.
            case PLACEHOLDER -> {
                if (reason.isEmpty()) {
                    throw new IllegalArgumentException(
                        "PLACEHOLDER 이면 reason 이 있어야 한다(왜 자리표시인가)");
                }
            }
            case NOT_ANALYZED -> {
                if (reason.isEmpty()) {
                    throw new IllegalArgumentException(
                        "NOT_ANALYZED 이면 reason 이 있어야 한다(왜 못 분석했나)");
                }
            }
        }
    }
}
