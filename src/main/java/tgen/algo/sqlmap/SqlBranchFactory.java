/*
 * Builds BranchPoint and BranchCase values for SQL map dynamic tags. subject() turns a dotted
 * property into an InputPath rooted at the statement's parameter. binaryTag, emptyTag and
 * opaqueTag then split one condition into numbered cases, each carrying an Outcome of required
 * assignments built by entry() or ok(). armCase derives each case's reachability from that
 * outcome, so a case whose value could not be chosen is marked UNKNOWN. Every location and
 * diagnostic built here shares loc0() and INFO severity.
 */
package tgen.algo.sqlmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.branch.AssignmentRole;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchKind;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.BranchValueRules;
import tgen.domain.branch.CaseArm;
import tgen.domain.branch.CompareOp;
import tgen.domain.branch.Confidence;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.OpaqueClass;
import tgen.domain.branch.OpaqueCondition;
import tgen.domain.branch.PathConstraint;
import tgen.domain.branch.PathRoot;
import tgen.domain.branch.PathStep;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.sqlmap.StatementId;

/** {@link BranchPoint} 조립 보조 — 값 규칙은 {@link BranchValueRules}에 맡기고, 본 클래스는 그 결과를
 *  케이스로 엮고 입력 경로를 만든다. 케이스마다 {@link RequiredAssignment}를 채워 넣는다. */
final class SqlBranchFactory {

    /**
     * Only static helpers live here, and the private constructor keeps the class from being
     * instantiated.
     */
    private SqlBranchFactory() {}

    /** 분기 입력 경로 — SQL 파라미터 주소({@link PathRoot.SqlParameterRoot}) + 점 구분 프로퍼티 경로. 예
     *  {@code "commission"} → {@code .commission}; {@code "member.rate"} → {@code .member.rate}.
     *  프로퍼티가 없으면 값 자신을 가리킨다. */
    static InputPath subject(StatementId stmt, String property) {
        PathRoot root = new PathRoot.SqlParameterRoot(stmt);
        List<PathStep> steps = new ArrayList<>();
        // A null or empty property falls to the SelfStep branch below, so the returned path always
        // has at least one step.
        if (property != null && !property.isEmpty()) {
            // Segments are trimmed and blank ones are skipped, so "member..rate" yields the same
            // two property steps as "member.rate".
            for (String seg : property.split("\\.")) {
                String s = seg.trim();
                if (s.isEmpty()) continue;
                // Example: "items[].code" becomes PropertyStep(items), IndexStep(0),
                // PropertyStep(code), so the path points at the first element of the collection.
                if (s.endsWith("[]")) {
                    // 컬렉션 프로퍼티 — 프로퍼티 단계 + 원소 자리 0.
                    steps.add(new PathStep.PropertyStep(s.substring(0, s.length() - 2)));
                    steps.add(new PathStep.IndexStep(0));
                } else {
                    steps.add(new PathStep.PropertyStep(s));
                }
            }
            // If every segment was blank, as with "." (split returns no segments) or " . ", the
            // path falls back to the value itself rather than being left without steps.
            if (steps.isEmpty()) steps.add(new PathStep.SelfStep());
        } else {
            steps.add(new PathStep.SelfStep());   // 값 자신
        }
        return new InputPath(root, steps, List.of(), Optional.empty());
    }

    /** 이진 분기점 — 조건이 참인 쪽 값은 포함, 거짓인 쪽 값은 제외 케이스가 된다
     *  ({@link BranchValueRules#valuesFor}). 값을 정하지 못한 쪽은 미해소로 남는다. */
    static BranchPoint binaryTag(BranchId id, BranchOwner owner, BranchKind kind, AtomicCondition atom,
            List<PathConstraint> reach, Confidence conf, String label) {
        // valuesFor may leave either side empty. entry() turns an empty side into an Unresolved
        // outcome with BR_RANGE_NO_NEIGHBOR, and armCase then marks that case's reachability
        // UNKNOWN instead of YES.
        BranchValueRules.ArmValues values = BranchValueRules.valuesFor(atom);
        List<BranchCase> cases = new ArrayList<>();
        // The sequence numbers are fixed: 0 is always the included arm, which takes the whenTrue
        // value, and 1 is the excluded arm, which takes whenFalse. Both cases share the caller's
        // reach constraints.
        cases.add(armCase(id, 0, CaseArm.TAG_INCLUDED, label + " \ud3ec\ud568", atom,
                entry(atom.subject(), values.whenTrue()), reach));
        cases.add(armCase(id, 1, CaseArm.TAG_EXCLUDED, label + " \uc81c\uc678", atom,
                entry(atom.subject(), values.whenFalse()), reach));
        // The point keeps the caller's kind, atom and confidence, and its location is always the
        // fixed loc0().
        return new BranchPoint(id, owner, kind, atom, reach,
                atom.subject().root() instanceof PathRoot.SqlParameterRoot ? loc0() : loc0(),
                conf, label, cases, Optional.empty());
    }

    /** 삼방향 분기점 — 한 조건을 null / 빈 것 / 안 빈 것(원소 하나) 세 케이스로 쪼갠다.
     *  null·빈 것은 같은 쪽, 안 빈 것은 반대 쪽이며, {@code negated} 면 포함·제외가 뒤바뀐다.
     *  케이스 번호 0/1/2 가 각 상태를 가리킨다. */
    static BranchPoint emptyTag(BranchId id, BranchOwner owner, AtomicCondition atom,
            List<PathConstraint> reach, Confidence conf, String label) {
        // Example: for a non-negated atom, cases 0 and 1 (null and empty) are TAG_INCLUDED and
        // case 2 (one element) is TAG_EXCLUDED. With negated set, all three arms flip.
        boolean neg = atom.negated();
        CaseArm nullArm = neg ? CaseArm.TAG_EXCLUDED : CaseArm.TAG_INCLUDED;   // 부정이면 null 은 제외 쪽
        CaseArm emptyArm = nullArm;                                            // '빈 것'은 null 과 같은 쪽
        CaseArm nonEmptyArm = neg ? CaseArm.TAG_INCLUDED : CaseArm.TAG_EXCLUDED; // 안 빈 것은 반대 쪽
        List<BranchCase> cases = new ArrayList<>();
        // Every value here is fixed, so all three entries are Ok and armCase marks each case YES.
        // This differs from binaryTag, where a side can stay unresolved.
        cases.add(armCase(id, 0, nullArm, label + " null", atom,
                ok(atom.subject(), new BranchValue.IntentionalNullBranchValue()), reach));
        cases.add(armCase(id, 1, emptyArm, label + " \ube48 \uac83", atom,
                ok(atom.subject(), new BranchValue.EmptyBranchValue()), reach));
        cases.add(armCase(id, 2, nonEmptyArm, label + " \uc548 \ube48 \uac83", atom,
                ok(atom.subject(), new BranchValue.SingleElementBranchValue()), reach));
        // The kind is always SQL_UNARY_TAG, whatever the atom's operator is.
        return new BranchPoint(id, owner, BranchKind.SQL_UNARY_TAG, atom, reach, loc0(),
                conf, label, cases, Optional.empty());
    }

    /** 해석할 수 없는 태그의 분기점 — 포함·제외 케이스 2개, 둘 다 {@link OpaqueCondition}으로 미해소,
     *  신뢰도 LOW. */
    static BranchPoint opaqueTag(BranchId id, BranchOwner owner, String tagName, String sourceText,
            List<PathConstraint> reach, ReasonCode code, String msg) {
        // One OpaqueCondition, carrying an INFO diagnostic with the caller's code and message, is
        // shared by both cases and by the point itself.
        OpaqueCondition cond = new OpaqueCondition(sourceText, OpaqueClass.UNSUPPORTED_FORM, diag(code, msg));
        List<BranchCase> cases = new ArrayList<>();
        // Both cases get Unresolved entries from opaqueCase, so neither has a required assignment
        // and both have UNKNOWN reachability.
        cases.add(opaqueCase(id, 0, CaseArm.TAG_INCLUDED, "\ubd88\ud22c\uba85 \ud3ec\ud568: " + tagName, cond, reach));
        cases.add(opaqueCase(id, 1, CaseArm.TAG_EXCLUDED, "\ubd88\ud22c\uba85 \uc81c\uc678: " + tagName, cond, reach));
        // The kind is fixed to SQL_COMPARE_TAG and the confidence to LOW, whatever the tag was.
        return new BranchPoint(id, owner, BranchKind.SQL_COMPARE_TAG, cond, reach, loc0(),
                Confidence.LOW, "\ubaa8\ub974\ub294 \ud0dc\uadf8 " + tagName, cases, Optional.empty());
    }

    // ---- 케이스 조립 -------------------------------------------------------------

    static BranchCase armCase(BranchId point, int seq, CaseArm arm, String label,
            AtomicCondition atom, Outcome<List<RequiredAssignment>> entry, List<PathConstraint> reach) {
        // The case id has no sub-part. Reachability is YES only when entry is Outcome.Ok, and any
        // other outcome gives UNKNOWN. The entry itself is stored as the case's required
        // assignments.
        return new BranchCase(new BranchCaseId(point, seq, Optional.empty()), arm, label,
                Optional.of(atom), List.of(), reach, false,
                entry instanceof Outcome.Ok ? Tri.YES : Tri.UNKNOWN, false, entry);
    }

    static BranchCase opaqueCase(BranchId point, int seq, CaseArm arm, String label,
            OpaqueCondition o, List<PathConstraint> reach) {
        // The entry reuses the opaque condition's diagnostic as its unresolved reason and has no
        // partial assignments. Unlike in armCase, no atom is attached to the case.
        Outcome<List<RequiredAssignment>> entry = new Outcome.Unresolved<>(o.why(), List.of());
        return new BranchCase(new BranchCaseId(point, seq, Optional.empty()), arm, label,
                Optional.empty(), List.of(), reach, false, Tri.UNKNOWN, false, entry);
    }

    /**
     * Bridges the Optional from BranchValueRules to an Outcome: a present value becomes a single
     * SUBJECT assignment through ok(), and an absent one becomes an Unresolved with no
     * assignments.
     */
    static Outcome<List<RequiredAssignment>> entry(InputPath subject, Optional<BranchValue> value) {
        if (value.isPresent()) return ok(subject, value.get());
        return new Outcome.Unresolved<>(diag(ReasonCodes.BR_RANGE_NO_NEIGHBOR,
                "\uadf8 \uce21 \uac12\uc744 \uc815\ud558\uc9c0 \ubabb\ud568"), List.of());
    }

    static Outcome<List<RequiredAssignment>> ok(InputPath subject, BranchValue value) {
        // Produces exactly one assignment, with role SUBJECT, binding the given value to the
        // subject path.
        return new Outcome.Ok<>(List.of(new RequiredAssignment(subject, value, AssignmentRole.SUBJECT)));
    }

    /** 원자 조건 만들기. */
    static AtomicCondition compare(InputPath subject, CompareOp op, Optional<ConstantOperand> comparand,
            boolean negated) {
        return new AtomicCondition(subject, op, comparand, negated);
    }

    static SourceLocation loc0() {
        return new SourceLocation("", 0, 0, Origin.XML);
    }

    static Diagnostic diag(ReasonCode code, String msg) {
        // Diagnostics from this factory are always Severity.INFO and always located at loc0().
        return new Diagnostic(Severity.INFO, code, msg, loc0(), "", List.of("R4-2"));
    }
}
