/*
 * Builds at most one LOOP_CONDITION branch point for a loop site, with an entered case at index 0
 * and a skipped case at index 1. It first asks ctx.subjects() whether the loop expression itself
 * resolves to an input path; if so, the cases are one element versus empty. Otherwise it
 * normalizes the expression into a Condition and derives both cases from its first atomic leaf.
 * The reach constraints of the enclosing conditions go onto the point and onto both cases. A
 * condition with no atoms is reported out of scope and yields an empty list.
 */
package tgen.algo.branch;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.body.ExprNode;
import tgen.domain.branch.AssignmentRole;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchKind;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.BranchValueRules;
import tgen.domain.branch.CaseArm;
import tgen.domain.branch.CompareOp;
import tgen.domain.branch.Condition;
import tgen.domain.branch.Confidence;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.PathConstraint;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Tri;

/**
 * 반복문(loop) 조건 추출기.
 *
 * <p>한 반복문에서 2개의 BranchCase(진입/미진입)를 만든다.
 *
 * <ul>
 *   <li>반복 대상이 입력 경로(Iterable/배열)이면: 요소 1개 / 빈 것(0회).</li>
 *   <li>그 밖에는 조건식을 정규화해 첫 원자 조건의 참(1회 이상) / 거짓(0회) 값을 쓴다.</li>
 * </ul>
 *
 * 원자 조건이 하나도 없으면 범위 밖(BR_OOS_LOOP_RUNTIME)으로 보고한다.
 */
public final class LoopConditionExtractor implements ConditionExtractor {

    @Override
    public boolean supports(ConditionSite site) { return site != null && site.kind() == SiteKind.LOOP; }

    @Override
    public List<BranchPoint> extract(ConditionSite site, ExtractionContext ctx) {
        ExprNode expr = site.expression();

        // 도달 해소: 외곽의 조건을 따라 도달 제약을 수집.
        BranchSupport.PathResult reach = BranchSupport.toPathConstraints(site.enclosing());

        // 1) 반복 대상이 입력 경로인 경우: 요소 1개 / 빈 것
        Outcome<InputPath> asIter = ctx.subjects().resolve(expr);
        if (asIter instanceof Outcome.Ok<InputPath> okIter) {
            BranchId id = ctx.newBranchId();
            List<BranchCase> cases = elementCases(id, okIter.value(), reach.constraints());
            BranchPoint point = new BranchPoint(id, ctx.owner(), BranchKind.LOOP_CONDITION,
                    notEmptyAtom(ctx, expr),
                    reach.constraints(), site.location(),
                    reach.anyOpaque() ? Confidence.LOW : Confidence.HIGH,
                    "반복 " + expr.sourceText(), cases, Optional.empty());
            return List.of(point);
        }

        // 2) 일반 조건 추출 → 진입/미진입 분해
        Condition cond = ctx.normalizer().normalize(expr, ctx.subjects(), ctx.normalizeContext());
        if (BranchSupport.atomCount(cond) < 1) {
            // 원자 조건이 없으면 실행 중에만 정해지는 반복 → 범위 밖
            ctx.addOutOfScope(ReasonCodes.BR_OOS_LOOP_RUNTIME, site.location());
            return List.of();
        }
        BranchId id = ctx.newBranchId();
        // Only the first atomic leaf drives the entered and skipped cases; any other leaves do
        // not.
        List<BranchCase> cases = conditionCases(id, cond, reach.constraints());

        // 신뢰도: 도달 제약과 조건에 불투명한 부분이 없으면 높음.
        Confidence conf = (!reach.anyOpaque() && !BranchSupport.hasOpaqueLeaf(cond))
                ? Confidence.HIGH : Confidence.LOW;

        BranchPoint point = new BranchPoint(id, ctx.owner(), BranchKind.LOOP_CONDITION, cond,
                reach.constraints(),
                site.location(), conf, "반복 " + expr.sourceText(), cases, Optional.empty());
        return List.of(point);
    }

    // 반복 대상 케이스: [진입 1개 | 미진입 0개].
    private static List<BranchCase> elementCases(BranchId id, InputPath iterable, List<PathConstraint> reach) {
        List<BranchCase> out = new ArrayList<>();
        // Both element cases are marked Tri.YES and each assigns one value to the iterable path
        // itself, with the SUBJECT role.
        out.add(new BranchCase(new BranchCaseId(id, 0, Optional.empty()), CaseArm.LOOP_ENTERED,
                "요소 1개", Optional.empty(), List.of(), reach, false, Tri.YES, false,
                new Outcome.Ok<>(List.of(new RequiredAssignment(iterable,
                        new BranchValue.SingleElementBranchValue(), AssignmentRole.SUBJECT)))));
        out.add(new BranchCase(new BranchCaseId(id, 1, Optional.empty()), CaseArm.LOOP_SKIPPED,
                "빈 것(0회)", Optional.empty(), List.of(), reach, false, Tri.YES, false,
                new Outcome.Ok<>(List.of(new RequiredAssignment(iterable,
                        new BranchValue.EmptyBranchValue(), AssignmentRole.SUBJECT)))));
        return out;
    }

    // 조건 케이스: 첫 원자 조건의 참(진입)/거짓(미진입) 값.
    private static List<BranchCase> conditionCases(BranchId id, Condition cond, List<PathConstraint> reach) {
        List<Condition> leaves = new ArrayList<>();
        BranchSupport.collectLeaves(cond, leaves);
        // The atom chosen is the first AtomicCondition in the order collectLeaves fills the list.
        AtomicCondition atom = null;
        for (Condition l : leaves) if (l instanceof AtomicCondition a) { atom = a; break; }
        List<BranchCase> out = new ArrayList<>();
        // With no atomic leaf, no cases are produced.
        if (atom == null) return out;
        // Each arm is marked YES only when valuesFor yields a value for it. Otherwise it is
        // UNKNOWN and entry returns NotFound for that case.
        BranchValueRules.ArmValues v = BranchValueRules.valuesFor(atom);
        // 진입 (조건 참)
        out.add(new BranchCase(new BranchCaseId(id, 0, Optional.empty()), CaseArm.LOOP_ENTERED,
                "1회 이상", Optional.of(atom), List.of(), reach, false,
                v.whenTrue().isPresent() ? Tri.YES : Tri.UNKNOWN, false,
                entry(atom.subject(), v.whenTrue())));
        // 미진입 (조건 거짓)
        out.add(new BranchCase(new BranchCaseId(id, 1, Optional.empty()), CaseArm.LOOP_SKIPPED,
                "0회", Optional.of(atom), List.of(), reach, false,
                v.whenFalse().isPresent() ? Tri.YES : Tri.UNKNOWN, false,
                entry(atom.subject(), v.whenFalse())));
        return out;
    }

    private static Outcome<List<RequiredAssignment>> entry(InputPath subject, Optional<BranchValue> value) {
        // A present value becomes an Ok holding a single SUBJECT assignment on the atom's path. An
        // absent value becomes NotFound.
        return value
                .<Outcome<List<RequiredAssignment>>>map(bv -> new Outcome.Ok<>(
                        List.of(new RequiredAssignment(subject, bv, AssignmentRole.SUBJECT))))
                .orElseGet(() -> new Outcome.NotFound<>("반복 값 미정",
                        List.of("반복 값")));
    }

    private static Condition notEmptyAtom(ExtractionContext ctx, ExprNode iter) {
        Outcome<InputPath> p = ctx.subjects().resolve(iter);
        if (p instanceof Outcome.Ok<InputPath> ok) {
            return new AtomicCondition(ok.value(), CompareOp.IS_EMPTY, Optional.empty(), true);
        }
        // Reached only when the second resolution disagrees with the first one made in extract.
        throw new IllegalStateException("iterable 이 입력 경로가 아님에도 호출됨");
    }
}
