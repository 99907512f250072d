/*
 * Turns the generator's per-case verdicts into ledger rows, then wraps those rows and two counters
 * into a BranchLedger. entriesFor walks the branch analysis in order and looks up each case's
 * verdict by its case id. When no verdict exists, it uses a NOT_ANALYZED verdict that carries an
 * INT_CONSERVATION diagnostic, and entry turns each verdict into a row. An owner whose branches
 * were not analyzed yields one summary row instead. assemble is independent of entriesFor and only
 * passes its arguments to the builder, and the class keeps no state.
 */
package tgen.algo.synth;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseEntry;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchKind;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.CaseDisposition;
import tgen.domain.branch.Confidence;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.report.BranchLedger;

/**
 * 생성기 판정 → 장부 항목. 분기 케이스별 처분({@link CaseVerdict})을 장부 항목({@link BranchCaseEntry})으로
 * 매핑하고, {@link BranchLedger}를 조립한다.
 *
 * <p>소유자 NOT_ANALYZED → ledger도 NOT_ANALYZED 1줄(§8.12 E1).
 * 판정이 없는 분석된 케이스는 NOT_ANALYZED로 기록한다.
 */
public final class LedgerRecorder {

    /** 케이스 하나의 생성기 처분 사실(판정·테스트메서드 귀속·사유·비발사). */
    public record CaseVerdict(
            CaseDisposition disposition,
            Optional<String> testMethod,
            Optional<Diagnostic> reason,
            boolean infeasible) {

        /** 모든 필드 non-null({@code testMethod}·{@code reason}는 빈 Optional). 위반은 즉시 거절. */
        public CaseVerdict {
            // testMethod and reason must be Optional instances, never null references; infeasible
            // is a primitive, so it needs no check.
            if (disposition == null || testMethod == null || reason == null) {
                throw new IllegalArgumentException("CaseVerdict 필드는 null 일 수 없다");
            }
        }
    }

    /**
     * 분기 케이스의 생성기 판정을 원장 항목으로 매핑한다. {@code ba}의 분기 순서가 곧 ledger 행 순서다.
     * 판정이 없는 분석된 케이스는 안전 기본값 {@code NOT_ANALYZED}.
     */
    public List<BranchCaseEntry> entriesFor(BranchAnalysis ba, Map<BranchCaseId, CaseVerdict> verdicts) {
        if (ba == null || verdicts == null) {
            throw new IllegalArgumentException("ba·verdicts 는 null 일 수 없다");
        }
        List<BranchCaseEntry> out = new ArrayList<>();
        // When the owner's analysis is NOT_ANALYZED, value() is never read and the result is
        // exactly one row, whatever the verdict map holds.
        if (ba.branches().completeness() == Analyzed.Completeness.NOT_ANALYZED) {
            out.add(notAnalyzedLine(ba)); // 소유자 단위 총괄 1줄
            return out;
        }
        // Rows follow the analysis order, branch by branch and then case by case: a branch with
        // three cases followed by one with two yields five rows in that order. Verdicts keyed by
        // ids that are not in the analysis are ignored.
        for (BranchPoint bp : ba.branches().value()) {
            for (BranchCase c : bp.cases()) {
                CaseVerdict v = verdicts.get(c.id());
                // A missing verdict never fails the call. It becomes NOT_ANALYZED with no test
                // method, infeasible false, and an INFO diagnostic that names the case label.
                if (v == null) {
                    v = new CaseVerdict(CaseDisposition.NOT_ANALYZED, Optional.empty(),
                            Optional.of(diag(ReasonCodes.INT_CONSERVATION,
                                    "합성기가 이 분기 케이스의 처분을 정하지 않았다(유틸 결함): " + c.label())),
                            false);
                }
                out.add(entry(bp, c, v));
            }
        }
        return out;
    }

    /**
     * Owner, kind, location and confidence come from the branch point; id, label and the inlined
     * flag come from the case; disposition, test method and the infeasible flag come from the
     * verdict.
     */
    private static BranchCaseEntry entry(BranchPoint bp, BranchCase c, CaseVerdict v) {
        // GENERATED는 커버 테스트(testMethod)가 증거 — 사유는 싣지 않는다.
        Optional<Diagnostic> reason = v.disposition() == CaseDisposition.GENERATED ? Optional.empty() : v.reason();
        return new BranchCaseEntry(
                c.id(), bp.owner(), bp.kind(), c.label(), bp.location(),
                v.disposition(), reason, v.testMethod(),
                v.infeasible(),
                c.inlined(),
                bp.confidence());
    }

    private static BranchCaseEntry notAnalyzedLine(BranchAnalysis ba) {
        // 단위 총괄 1줄: 소유자 귀속의 결정적 표식(branchIndex 1, caseIndex 0, 빈 경로·origin=SOURCE), 신뢰도 LOW.
        BranchId bid = new BranchId(ba.owner(), 1);
        BranchCaseId id = new BranchCaseId(bid, 0, Optional.empty());
        Diagnostic why = diag(ReasonCodes.SYN_ARGUMENT_NULL,
                "분기 분석 실패(본문 없음·불투명) — 분기 유무를 알 수 없음(소유자 단위 NOT_ANALYZED, §8.12 E1)");
        // Every value in this row is fixed except the owner, so rows for different owners differ
        // only in owner and in the id built from it.
        return new BranchCaseEntry(id, ba.owner(), BranchKind.IF, "분기 분석 실패",
                new SourceLocation("", 0, 0, Origin.SOURCE), CaseDisposition.NOT_ANALYZED, Optional.of(why),
                Optional.empty(), false,
                false, Confidence.LOW);
    }

    /**
     * 장부를 조립한다(엔트리 + 카운터 2개).
     * {@code enumeratedIndependent}는 열거된 케이스 수를, {@code generatedWithTest}는 커버 테스트가 있는
     * GENERATED 케이스 수를 넘긴다.
     */
    public BranchLedger assemble(List<BranchCaseEntry> entries, int enumeratedIndependent, int generatedWithTest) {
        if (entries == null) {
            throw new IllegalArgumentException("entries 는 null 일 수 없다");
        }
        // The counters are passed through unchanged, and nothing here compares them with the
        // entries, so keeping them consistent is up to the caller.
        return new BranchLedger.Builder()
                .entries(entries)
                .enumeratedCases(enumeratedIndependent)
                .generatedWithCoveringTest(generatedWithTest)
                .build();
    }

    /**
     * Every ledger diagnostic has INFO severity, the source tag "(ledger)", an empty trailing list
     * and null as its fourth argument.
     */
    private static Diagnostic diag(ReasonCode code, String msg) {
        return new Diagnostic(Severity.INFO, code, msg, null, "(ledger)", List.of());
    }
}
