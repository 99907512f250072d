/*
 * Defines the interface for dialect-specific readers of dynamic SQL tags. Each reader turns an
 * include-expanded statement body into a shared BranchAnalysis result.
 */
package tgen.algo.sqlmap;

import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.domain.sqlmap.SqlNode;
import tgen.domain.sqlmap.SqlStatement;

/**
 * 동적 SQL 태그 해석기. 방언마다 구현하되 공통 산출({@code BranchAnalysis})을 낸다.
 */
public interface DynamicTagInterpreter {

    /**
     * Reports the dialect this interpreter handles.
     */
    SqlMapDialect dialect();

    /**
     * 전개된 문장을 해석한다.
     *
     * @param statement    대상 문장.
     * @param expandedBody {@link FragmentExpander} 가 include 를 전개한 본문 트리.
     * @param rawCensus    본문 스캔 계수(Census).
     */
    BranchAnalysis interpret(SqlStatement statement, SqlNode expandedBody, RawConstructCount rawCensus);
}
