/*
 * Builds a BranchAnalysis from a finished SqlWalk by comparing the raw construct count with the
 * walk's interpreted tag count and deriving completeness from that census, opaque parts and
 * caller-supplied gaps. assemble is a pure static function of its inputs, and the private
 * constructor keeps the class uninstantiated.
 */
package tgen.algo.sqlmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.CensusCheck;
import tgen.domain.branch.CensusResult;
import tgen.domain.branch.ConstructKind;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;

/**
 * walk 결과 + 원시 카운트 + census → {@link BranchAnalysis}. 상태 없는 조립자.
 *
 * <p>census MISMATCH 면 해석 누락이므로 사일런트 드롭하지 않고 ERROR 진단을 gaps 에 싣고
 * Analyzed 를 PARTIAL 로 내린다.
 */
final class SqlAnalysisAssembler {

  private SqlAnalysisAssembler() {}

  static BranchAnalysis assemble(SqlWalk walk, BranchOwner owner,
      RawConstructCount rawCensus, List<Diagnostic> extraGaps) {
    // Sums all direct construct counts, e.g. two kinds counted 3 and 1 give 4.
    int raw = rawCount(rawCensus);
    int interpreted = walk.interpretedTagCount();
    List<Diagnostic> gaps = new ArrayList<>(extraGaps);

    CensusResult result = new SqlTagCensusChecker().check(raw, interpreted);
    if (result == CensusResult.MISMATCH) {
      gaps.add(diag(Severity.ERROR, ReasonCodes.SQL_CENSUS_MISMATCH,
          "원시 태그 수(" + raw + ") ≠ 해석 태그 수(" + interpreted + ")"));
    }
    // The census carries only the mismatch diagnostic, which is the last entry in gaps because it
    // was just appended.
    CensusCheck census = new CensusCheck(result,
        result == CensusResult.MISMATCH ? List.of(gaps.get(gaps.size() - 1)) : List.of());

    // Any opaque part, census mismatch or caller-supplied gap makes the result PARTIAL; a PARTIAL
    // result always has at least one gap, with an INFO one added when the walk was merely opaque.
    boolean partial = walk.anyOpaque() || result == CensusResult.MISMATCH || !extraGaps.isEmpty();
    Analyzed.Completeness comp;
    if (partial) {
      comp = Analyzed.Completeness.PARTIAL;
      if (gaps.isEmpty()) {
        gaps.add(diag(Severity.INFO, ReasonCodes.SQL_TAG_UNKNOWN, "불투명 요소가 있어 부분 분석"));
      }
    } else {
      comp = Analyzed.Completeness.COMPLETE;
      // COMPLETE results carry no gaps.
      gaps = List.of();
    }
    Analyzed<List<BranchPoint>> branches = new Analyzed<>(List.copyOf(walk.points()), comp, gaps);

    // This is 1 when any opaque part exists, not the number of opaque parts.
    int opaqueCount = walk.anyOpaque() ? 1 : 0;
    return new BranchAnalysis(owner, branches, opaqueCount, 0,
        List.of(), census, List.of(), Optional.empty());
  }

  private static int rawCount(RawConstructCount c) {
    int sum = 0;
    for (Map.Entry<ConstructKind, Integer> e : c.direct().entrySet()) {
      sum += e.getValue();
    }
    return sum;
  }

  private static Diagnostic diag(Severity sev, ReasonCode code, String msg) {
    SourceLocation loc = new SourceLocation("", 0, 0, Origin.XML);
    return new Diagnostic(sev, code, msg, loc, "", List.of("R25-1"));
  }
}
