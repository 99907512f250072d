package tgen.spi;

import java.util.List;

import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchCaseEntry;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.common.Analyzed;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.plan.LedgerSummary;
import tgen.domain.sqlmap.StatementCall;
import tgen.domain.sqlmap.StatementId;

/**
 * 분석기가 발행한 결과를 기록하고 조회하는 계약.
 */
public interface AnalysisResultStore {

    /** 분기 분석 1 건을 기록한다. */
    void saveBranchAnalysis(BranchAnalysis analysis, RawConstructCount rawCount);

    /** 소유자로 분기 분석 1 건을 조회한다. */
    Outcome<BranchAnalysis> findBranchAnalysis(BranchOwner owner);

    /** 메소드가 발행한 구문 호출 전체를 기록한다. */
    void saveStatementCalls(MethodRef method, List<StatementCall> calls);

    /** 정방향 — 이 메소드가 실행하는 구문 호출. */
    Analyzed<List<StatementCall>> callsFrom(MethodRef method);

    /** 역방향 — 이 구문을 실행하는 메소드. */
    Analyzed<List<MethodRef>> callersOf(StatementId statement);

    /** 구문에 연결되지 않은 호출. */
    Analyzed<List<StatementCall>> unlinkedCalls();

    /** 분기 케이스 행을 기록한다. */
    void saveDisposition(BranchCaseEntry entry);

    /** 상수와 비교하는 분기 케이스를 조회한다. */
    Analyzed<List<BranchCaseId>> casesComparingConstant(QualifiedName constantHolder, String constantName);

    /** 원장 집계. */
    LedgerSummary summarizeLedger(LedgerGrouping grouping);

    /** 보존칙 셀프체크. */
    ConservationCheck checkConservation();
}
