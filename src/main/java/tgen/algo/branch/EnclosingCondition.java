/*
 * Records a condition, the truth value it must take and the branch it comes from; condition and
 * from must not be null.
 */
package tgen.algo.branch;

import tgen.domain.branch.BranchId;
import tgen.domain.branch.Condition;

public record EnclosingCondition(Condition condition, boolean requiredTruth, BranchId from) {
  public EnclosingCondition {
    if (condition == null) throw new IllegalArgumentException("condition 은 null 일 수 없다");
    if (from == null) throw new IllegalArgumentException("from 은 null 일 수 없다");
  }
}
