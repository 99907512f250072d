/*
 * Turns a whole a && b or a || b expression into a single IF-kind BranchPoint. The normalizer
 * builds its condition, the enclosing sites become reach constraints, and BranchSupport derives
 * the true and false cases from one freshly drawn BranchId.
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
 * 단락(short-circuit) 불리언 식({@code a && b}, {@code a || b})을 BranchPoint로 바꾼다.
 * 한 식은 <b>하나의 분기 결정</b>이 된다(true/false 두 outcome).
 */
public final class ShortCircuitConditionExtractor implements ConditionExtractor {

    @Override
    public boolean supports(ConditionSite site) {
        return site != null && site.kind() == SiteKind.SHORT_CIRCUIT_EXPR;
    }

    @Override
    public List<BranchPoint> extract(ConditionSite site, ExtractionContext ctx) {
        Condition cond = ctx.normalizer().normalize(site.expression(), ctx.subjects(), ctx.normalizeContext());
        BranchSupport.PathResult reach = BranchSupport.toPathConstraints(site.enclosing());
        BranchId id = ctx.newBranchId();
        List<BranchCase> cases = BranchSupport.casesForBinaryBranch(id, cond, reach.constraints());
        // Confidence drops to LOW if any enclosing constraint or any leaf of this condition is
        // opaque; for example, an input comparison nested inside an opaque if gets LOW.
        Confidence conf = (reach.anyOpaque() || BranchSupport.hasOpaqueLeaf(cond))
                ? Confidence.LOW : Confidence.HIGH;
        BranchPoint point = new BranchPoint(id, ctx.owner(), BranchKind.IF, cond,
                reach.constraints(), site.location(), conf,
                "식 " + site.expression().sourceText(), cases, Optional.empty());
        return List.of(point);
    }
}
