/*
 * Builds exactly one BranchPoint per if site: it normalizes the condition, turns the enclosing
 * conditions into path constraints, and uses both to build the branch cases.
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
 * {@code if} 조건 추출기. Supports({@link SiteKind#IF}).
 *
 * <ol>
 *   <li>{@link ConditionNormalizer#normalize} 위임.
 *   <li>Enclosing 누적: {@link BranchSupport#toPathConstraints}로 {@code enclosing}을 경로 제약으로 만든다.
 *   <li>{@link BranchPoint} 조립: {@code kind=BranchKind.IF}, 분기 케이스는 {@link
 *       BranchSupport#casesForBinaryBranch}가 만든다.
 *   <li>Confidence: 둘러싼 조건이나 조건 리프에 불투명한 것이 있으면 {@link Confidence#LOW}, 아니면
 *       {@link Confidence#HIGH}.
 * </ol>
 */
public final class IfConditionExtractor implements ConditionExtractor {

  @Override
  public boolean supports(ConditionSite site) {
    // A null site gives false instead of an exception.
    return site != null && site.kind() == SiteKind.IF;
  }

  @Override
  public List<BranchPoint> extract(ConditionSite site, ExtractionContext ctx) {
    // 1. 정상화 위임
    Condition cond = ctx.normalizer().normalize(site.expression(), ctx.subjects(), ctx.normalizeContext());
    // 2. Enclosing 누적
    BranchSupport.PathResult reach = BranchSupport.toPathConstraints(site.enclosing());
    // 3. BranchPoint 조립
    BranchId id = ctx.newBranchId();
    // The id is taken only after normalization, so a normalizer exception uses up no sequence
    // number; the same constraints go to the cases and to the point.
    List<BranchCase> cases = BranchSupport.casesForBinaryBranch(id, cond, reach.constraints());
    // For example, a condition with no opaque leaf still gets LOW when any enclosing condition is
    // opaque.
    Confidence conf =
        (!reach.anyOpaque() && !BranchSupport.hasOpaqueLeaf(cond))
            ? Confidence.HIGH
            : Confidence.LOW;
    // The description is "if " followed by the expression's source text, and the last field is
    // always empty for if sites.
    BranchPoint point =
        new BranchPoint(
            id,
            ctx.owner(),
            BranchKind.IF,
            cond,
            reach.constraints(),
            site.location(),
            conf,
            "if " + site.expression().sourceText(),
            cases,
            Optional.empty());
    // The list always has exactly one element.
    return List.of(point);
  }
}
