/*
 * The walker asks extractors supports in list order and calls extract only on the first match.
 */
package tgen.algo.branch;

import java.util.List;

import tgen.domain.branch.BranchPoint;

/** condition site 에서 BranchPoint 를 추출하는 extractor. */
public interface ConditionExtractor {

    boolean supports(ConditionSite site);

    List<BranchPoint> extract(ConditionSite site, ExtractionContext ctx);
}
