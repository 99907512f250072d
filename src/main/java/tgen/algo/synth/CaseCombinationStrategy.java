package tgen.algo.synth;

import java.util.List;

import tgen.domain.branch.BranchCase;

/**
 * 브랜치 케이스 조합 한도 정책.
 */
public interface CaseCombinationStrategy {

  /**
   * @param raw 조합할 브랜치 케이스 목록
   * @param limit 조합 한도
   * @return 조합 결과
   */
  CombinationResult combine(List<BranchCase> raw, int limit);
}
