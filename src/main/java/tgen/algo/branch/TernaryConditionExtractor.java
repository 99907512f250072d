/*
 * Turns a c ? a : b expression into one TERNARY-kind BranchPoint, using the same steps as the
 * short-circuit extractor. It normalizes the site's expression, converts the enclosing sites to
 * reach constraints, draws one BranchId, and lets BranchSupport build the true and false cases
 * under that id.
 */
package tgen.algo.branch;

import java.util.List;
import java.util.Optional;

import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchKind;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.Condition;
import tgen.domain.branch.Confidence;

/**
 * 삼항식 {@code c ? a : b} 를 BranchPoint 로 바꾼다. if와 동일한 true/false 두 케이스 모델.
 */
public final class TernaryConditionExtractor implements ConditionExtractor {

    @Override
    public boolean supports(ConditionSite site) {
        return site != null && site.kind() == SiteKind.TERNARY;
    }

    @Override
    public List<BranchPoint> extract(ConditionSite site, ExtractionContext ctx) {
        Condition cond = ctx.normalizer().normalize(site.expression(), ctx.subjects(), ctx.normalizeContext());
        BranchSupport.PathResult reach = BranchSupport.toPathConstraints(site.enclosing());
        BranchId id = ctx.newBranchId();
        List<BranchCase> cases = BranchSupport.casesForBinaryBranch(id, cond, reach.constraints());
        // Confidence is LOW when any enclosing constraint or any leaf of the normalized condition
        // is opaque, and HIGH otherwise.
        Confidence conf = (reach.anyOpaque() || BranchSupport.hasOpaqueLeaf(cond))
                ? Confidence.LOW : Confidence.HIGH;
        BranchPoint point = new BranchPoint(id, ctx.owner(), BranchKind.TERNARY, cond,
                reach.constraints(), site.location(), conf,
                "삼항 " + site.expression().sourceText(), cases, Optional.empty());
        return List.of(point);
    }
}
