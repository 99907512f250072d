/*
 * Static helpers shared by the condition extractors and BranchExtractor. Conditions are trees in
 * which CompositeCondition nodes hold children and every other node is a leaf. collectLeaves
 * flattens a tree in order, and the counting helpers, the case builder and the path conversion all
 * work on that flattened view. casesForBinaryBranch turns each leaf into a TRUE case and a FALSE
 * case, and toPathConstraints turns enclosing guards into the reach constraints those cases carry.
 */
package tgen.algo.branch;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.branch.AssignmentRole;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.BranchValueRules;
import tgen.domain.branch.CaseArm;
import tgen.domain.branch.CompositeCondition;
import tgen.domain.branch.Condition;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.OpaqueCondition;
import tgen.domain.branch.PathConstraint;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;

/** 추출기들이 공유하는 소작업 — 조건 트리 순회·케이스 생성·경로 제약 환산. */
final class BranchSupport {
    private BranchSupport() {}

    /** 환산 결과 — 환산 가능한 제약들 + 환산 못한 가드(불투명)가 있었는가(경로 UNKNOWN 신호). */
    record PathResult(List<PathConstraint> constraints, boolean anyOpaque) {}

    /**
     * Emits two cases per leaf, with seq numbered from 0 across the whole condition: for a || b,
     * seq 0 and 1 are a's TRUE and FALSE cases, and 2 and 3 are b's. Every case shares the same
     * reach list. A leaf that is not atomic is cast to OpaqueCondition, so leaves must be one of
     * those two kinds.
     */
    static List<BranchCase> casesForBinaryBranch(BranchId point, Condition cond, List<PathConstraint> reach) {
        List<Condition> leaves = new ArrayList<>(); collectLeaves(cond, leaves);
        List<BranchCase> out = new ArrayList<>(); int seq = 0;
        for (Condition leaf : leaves) {
            if (leaf instanceof AtomicCondition a) {
                BranchValueRules.ArmValues values = BranchValueRules.valuesFor(a);
                out.add(armCase(point, seq++, CaseArm.TRUE, label(a, true), a,
                        entry(a.subject(), values.whenTrue()), reach));
                out.add(armCase(point, seq++, CaseArm.FALSE, label(a, false), a,
                        entry(a.subject(), values.whenFalse()), reach));
            } else {
                OpaqueCondition o = (OpaqueCondition) leaf;
                out.add(opaqueCase(point, seq++, CaseArm.TRUE, "불투명 참: " + o.sourceText(), o, reach));
                out.add(opaqueCase(point, seq++, CaseArm.FALSE, "불투명 거짓: " + o.sourceText(), o, reach));
            }
        }
        return out;
    }

    /**
     * A side whose value BranchValueRules cannot fix becomes Unresolved with an INFO
     * BR_RANGE_NO_NEIGHBOR diagnostic, since that arm may be unreachable.
     */
    private static Outcome<List<RequiredAssignment>> entry(InputPath subject, Optional<BranchValue> value) {
        if (value.isPresent()) return new Outcome.Ok<>(List.of(new RequiredAssignment(subject, value.get(), AssignmentRole.SUBJECT)));
        return new Outcome.Unresolved<>(new Diagnostic(Severity.INFO, ReasonCodes.BR_RANGE_NO_NEIGHBOR,
                "그 측 값을 정하지 못함(도달 불가 가능)", loc0(), "", List.of("R4-5")), List.of());
    }

    private static BranchCase armCase(BranchId point, int seq, CaseArm arm, String label, AtomicCondition a,
                                      Outcome<List<RequiredAssignment>> entry, List<PathConstraint> reach) {
        // The Tri flag is YES only when the entry resolved to assignments, and UNKNOWN otherwise.
        return new BranchCase(new BranchCaseId(point, seq, Optional.empty()), arm, label, Optional.of(a), List.of(),
                reach, false, entry instanceof Outcome.Ok ? Tri.YES : Tri.UNKNOWN, false, entry);
    }

    private static BranchCase opaqueCase(BranchId point, int seq, CaseArm arm, String label, OpaqueCondition o, List<PathConstraint> reach) {
        // An opaque leaf has no atomic condition to attach, so its entry is Unresolved with the
        // leaf's own why diagnostic and its Tri flag is always UNKNOWN.
        Outcome<List<RequiredAssignment>> entry = new Outcome.Unresolved<>(o.why(), List.of());
        return new BranchCase(new BranchCaseId(point, seq, Optional.empty()), arm, label, Optional.empty(), List.of(),
                reach, false, Tri.UNKNOWN, false, entry);
    }

    /** 합성 조건을 펼쳐 잎 조건을 순서대로 모은다. */
    static void collectLeaves(Condition c, List<Condition> out) {
        // Walks depth-first, left to right; a composite with no children contributes no leaves.
        if (c instanceof CompositeCondition comp) for (Condition ch : comp.children()) collectLeaves(ch, out);
        else out.add(c);
    }

    static int atomCount(Condition c) {
        List<Condition> l = new ArrayList<>(); collectLeaves(c, l);
        return (int) l.stream().filter(x -> x instanceof AtomicCondition).count();
    }

    static boolean hasOpaqueLeaf(Condition c) {
        List<Condition> l = new ArrayList<>(); collectLeaves(c, l);
        return l.stream().anyMatch(x -> x instanceof OpaqueCondition);
    }

    /** 추출기가 건넨 감싼 조건 경로를 PathConstraint 로 환산한다. */
    static PathResult toPathConstraints(List<EnclosingCondition> enclosing) {
        List<PathConstraint> out = new ArrayList<>(); boolean anyOpaque = false;
        for (EnclosingCondition e : enclosing) {
            // Each guard contributes only its first atomic leaf, found depth-first, so a guard a
            // && b records just a with the required truth; a guard with no atomic leaf or any
            // opaque leaf sets anyOpaque.
            Optional<AtomicCondition> atom = firstAtom(e.condition());
            if (atom.isPresent()) out.add(new PathConstraint(atom.get(), e.requiredTruth(), e.from()));
            if (atom.isEmpty() || hasOpaqueLeaf(e.condition()))
                anyOpaque = true;        // 불투명 잎이 있는 가드 — 경로를 UNKNOWN 으로 표기해야
        }
        return new PathResult(out, anyOpaque);
    }

    private static Optional<AtomicCondition> firstAtom(Condition c) {
        if (c instanceof AtomicCondition a) return Optional.of(a);
        if (c instanceof CompositeCondition comp) {
            for (Condition ch : comp.children()) { Optional<AtomicCondition> r = firstAtom(ch); if (r.isPresent()) return r; }
        }
        return Optional.empty();
    }

    private static String label(AtomicCondition a, boolean truth) {
        // The base is the operator, plus the comparand's reference text when one is present.
        String base = a.op() + (a.comparand().flatMap(c -> c.referenceText()).map(r -> " " + r).orElse(""));
        // The truth suffix is the requested truth XOR negated, so a negated condition asked for
        // true gets the false suffix.
        return base + (truth ^ a.negated() ? " 참" : " 거짓");
    }

    /**
     * Placeholder location with zero positions for diagnostics that have no source position.
     */
    private static SourceLocation loc0() { return new SourceLocation("", 0, 0, Origin.SOURCE); }
}
