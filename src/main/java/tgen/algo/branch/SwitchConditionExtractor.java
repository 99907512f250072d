/*
 * Turns one switch statement into a flat list of BranchPoints, one per case label plus one
 * default, each holding a single BranchCase. The selector is resolved once to an input path. A
 * constant label then becomes selector EQ constant, with a required assignment of that constant.
 * Pattern labels, guarded labels, a selector that is not an input path, or a label constant that
 * does not resolve each become an opaque, LOW-confidence point with an Unresolved entry. All
 * points share the reach constraints from the enclosing sites and the switch's location, and an
 * implicit default is appended when none is written.
 */
package tgen.algo.branch;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.body.CaseLabel;
import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.body.NameExpr;
import tgen.domain.body.SwitchCase;
import tgen.domain.body.SwitchStmt;
import tgen.domain.branch.AssignmentRole;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchKind;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.CaseArm;
import tgen.domain.branch.CompareOp;
import tgen.domain.branch.Condition;
import tgen.domain.branch.Confidence;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.OpaqueClass;
import tgen.domain.branch.OpaqueCondition;
import tgen.domain.branch.OperandKind;
import tgen.domain.branch.PathConstraint;
import tgen.domain.branch.PathRoot;
import tgen.domain.branch.PathStep;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.code.UnresolvedTypeRef;
import tgen.domain.code.ValueProvenance;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;

/**
 * switch 문을 분기 케이스로 바꾼다.
 * <ul>
 *   <li>각 constant case 라벨 → {@code selector == label} 하나의 분기.</li>
 *   <li>default → not-any-label 1케이스.</li>
 *   <li>default가 없으면 암묵 default(“라벨 밖의 어떤 값”)를 합성한다.</li>
 * </ul>
 *
 * <p>패턴 라벨·가드는 opaque 케이스로 내린다 — false requirement 금지.
 */
public final class SwitchConditionExtractor implements ConditionExtractor {

    @Override
    public boolean supports(ConditionSite site) {
        return site != null && site.kind() == SiteKind.SWITCH;
    }

    @Override
    public List<BranchPoint> extract(ConditionSite site, ExtractionContext ctx) {
        // A site whose statement is absent or is not a SwitchStmt yields no points and is recorded
        // as out of scope with BR_UNSUPPORTED_FORM.
        if (site.statement().isEmpty() || !(site.statement().get() instanceof SwitchStmt sw)) {
            ctx.addOutOfScope(ReasonCodes.BR_UNSUPPORTED_FORM, site.location());
            return List.of();
        }
        return extractSwitch(sw.selector(), sw.cases(), site, ctx);
    }

    /**
     * selector/cases를 직접 받는 진입점.
     */
    public List<BranchPoint> extractSwitch(ExprNode selector, List<SwitchCase> cases,
                                           ConditionSite site, ExtractionContext ctx) {
        // Computed once and reused, so every label and the default carry the same enclosing
        // constraints.
        BranchSupport.PathResult reach = BranchSupport.toPathConstraints(site.enclosing());
        Outcome<InputPath> subj = ctx.subjects().resolve(selector);
        // A selector that is not an input path does not stop extraction; each label and the
        // default still produce a point, only an opaque one.
        Optional<InputPath> selPath = (subj instanceof Outcome.Ok<InputPath> ok)
                ? Optional.of(ok.value()) : Optional.empty();

        List<BranchPoint> out = new ArrayList<>();
        boolean sawDefault = false;
        // Output follows source order, with the default placed where it appears; for example, case
        // A, default, case B gives A, default, B, with BranchIds drawn in that order.
        for (SwitchCase c : cases) {
            if (c.isDefault()) {
                sawDefault = true;
                out.add(defaultPoint(ctx, selPath, reach.constraints(), site.location(), false));
                continue;
            }
            // 라벨마다 분기 하나.
            for (CaseLabel label : c.labels()) {
                // A case with several labels yields one point per label, and the case's guard
                // applies to each of them; for example, case A, B with a when guard gives two
                // guarded opaque points.
                out.add(labelPoint(ctx, selector, selPath, label, c.guard().isPresent(),
                        reach.constraints(), site.location()));
            }
        }
        // With no written default, one implicit default is appended after all labels, so a switch
        // with only case A and case B yields three points.
        if (!sawDefault) {
            // 암묵 default: “라벨 밖의 어떤 값”.
            out.add(defaultPoint(ctx, selPath, reach.constraints(), site.location(), true));
        }
        return out;
    }

    private BranchPoint labelPoint(ExtractionContext ctx, ExprNode selector,
                                   Optional<InputPath> selPath, CaseLabel label, boolean guarded,
                                   List<PathConstraint> reach, SourceLocation loc) {
        BranchId id = ctx.newBranchId();
        // Checks run in a fixed order. A pattern label with a guard is therefore reported as
        // pattern-unsupported, and a guarded constant label is reported as a guard even when the
        // selector is not an input path.
        if (label instanceof CaseLabel.PatternLabel pat) {
            return opaqueLabelPoint(ctx, id, reach, loc, ReasonCodes.BR_PATTERN_UNSUPPORTED,
                    "패턴 라벨: " + pat.sourceText());
        }
        if (guarded) {
            return opaqueLabelPoint(ctx, id, reach, loc, ReasonCodes.BR_SWITCH_GUARD, "가드(when)가 있는 라벨");
        }
        CaseLabel.ConstantLabel cl = (CaseLabel.ConstantLabel) label;
        if (selPath.isEmpty()) {
            return opaqueLabelPoint(ctx, id, reach, loc, ReasonCodes.BR_RUNTIME_VALUE, "선택식이 입력 경로가 아님");
        }
        // Label constants resolve in the context's scope. For example, case "A" with selector
        // req.type gives req.type EQ "A", and the entry requires assigning "A" to req.type as the
        // subject. An enum switch's labels belong to the selector's enum type instead.
        Outcome<ConstantOperand> labelConst = enumLabel(ctx, selPath.get(), cl.expr())
                .<Outcome<ConstantOperand>>map(Outcome.Ok::new)
                .orElseGet(() -> ctx.constants().resolve(cl.expr(), ctx.scope()));
        if (labelConst instanceof Outcome.Ok<ConstantOperand> ok) {
            AtomicCondition atom = new AtomicCondition(selPath.get(), CompareOp.EQ,
                    Optional.of(ok.value()), false);
            // The case index is always 0 because each label gets its own BranchPoint rather than
            // sharing one with sibling labels.
            BranchCase bc = new BranchCase(new BranchCaseId(id, 0, Optional.empty()), CaseArm.SWITCH_LABEL,
                    "case " + cl.expr().sourceText(), Optional.of(atom), List.of(), reach, false,
                    Tri.YES, false,
                    new Outcome.Ok<>(List.of(new RequiredAssignment(selPath.get(),
                            new BranchValue.ConstantBranchValue(ok.value()),
                            AssignmentRole.SUBJECT))));
            return new BranchPoint(id, ctx.owner(), BranchKind.SWITCH_CASE, atom, reach, loc,
                    Confidence.HIGH, "case " + cl.expr().sourceText(), List.of(bc), Optional.empty());
        }
        return opaqueLabelPoint(ctx, id, reach, loc, ReasonCodes.CONST_UNRESOLVED,
                "라벨 상수를 해석하지 못함: " + cl.expr().sourceText());
    }

    /**
     * enum switch 의 단순 이름 라벨은 선택식 타입(enum)의 상수다 — 선언 타입의 것이 아니다. 선택식이
     * 파라미터 자신이고 그 타입이 원시·String·래퍼가 아닐 때만 해당한다(자바 규칙상 그런 switch 의
     * 단순 이름 라벨은 enum 상수뿐). 예: {@code name(Color c)} 의 {@code case RED} → {@code demo.Color.RED}.
     */
    private static Optional<ConstantOperand> enumLabel(ExtractionContext ctx, InputPath sel, ExprNode label) {
        if (!(label instanceof NameExpr n) || !(sel.root() instanceof PathRoot.ParameterRoot pr)
                || sel.steps().size() != 1 || !(sel.steps().get(0) instanceof PathStep.SelfStep)
                || !sel.transforms().isEmpty() || pr.index() >= ctx.method().parameters().size()) {
            return Optional.empty();
        }
        TypeRef t = ctx.method().parameters().get(pr.index()).type();
        QualifiedName enumType = t instanceof ClassTypeRef c ? c.name()
                : t instanceof UnresolvedTypeRef u ? new QualifiedName("", List.of(u.asWritten())) : null;
        if (enumType == null
                || enumType.sourceName().matches("(java\\.lang\\.)?(String|Integer|Character|Short|Byte)")) {
            return Optional.empty();
        }
        return Optional.of(new ConstantOperand(OperandKind.ENUM_CONSTANT,
                new Outcome.Ok<>(new ConstantValue.EnumConst(enumType, n.name())),
                ValueProvenance.SOURCE_CONSTANT_EXPR, Tri.UNKNOWN,
                Optional.of(enumType.sourceName() + "." + n.name()), Optional.of(t), Optional.empty(),
                List.of(), Tri.UNKNOWN));
    }

    private BranchPoint opaqueLabelPoint(ExtractionContext ctx, BranchId id, List<PathConstraint> reach,
                                         SourceLocation loc, ReasonCode code, String msg) {
        // The reason code picks the opaque class. BR_RUNTIME_VALUE gives NOT_INPUT_DRIVEN and
        // BR_PATTERN_UNSUPPORTED gives UNSUPPORTED_FORM. Guard and label-constant failures give
        // INPUT_DRIVEN_UNRESOLVED.
        OpaqueCondition cond = new OpaqueCondition(msg, code == ReasonCodes.BR_RUNTIME_VALUE
                ? OpaqueClass.NOT_INPUT_DRIVEN
                : (code == ReasonCodes.BR_PATTERN_UNSUPPORTED
                ? OpaqueClass.UNSUPPORTED_FORM
                : OpaqueClass.INPUT_DRIVEN_UNRESOLVED),
                diag(code, msg, loc));
        // The case has no atom, Tri.UNKNOWN and an Unresolved entry, so an opaque label produces
        // no required assignment.
        BranchCase bc = new BranchCase(new BranchCaseId(id, 0, Optional.empty()), CaseArm.SWITCH_LABEL,
                msg, Optional.empty(), List.of(), reach, false, Tri.UNKNOWN, false,
                new Outcome.Unresolved<>(diag(code, msg, loc), List.of()));
        return new BranchPoint(id, ctx.owner(), BranchKind.SWITCH_CASE, cond, reach, loc,
                Confidence.LOW, msg, List.of(bc), Optional.empty());
    }

    private BranchPoint defaultPoint(ExtractionContext ctx, Optional<InputPath> selPath,
                                     List<PathConstraint> reach, SourceLocation loc, boolean implicit) {
        BranchId id = ctx.newBranchId();
        Condition cond;
        Outcome<List<RequiredAssignment>> entry;
        // A default has no single value, so the comparand is a VALUE_SET whose value stays
        // Unresolved because the label set is not gathered here, and the entry uses
        // DefaultBranchValue instead of a constant.
        if (selPath.isPresent()) {
            // not-any-label를 VALUE_SET로 표현한다. 라벨 집합 값은 여기서 정해지지 않으므로 Unresolved.
            ConstantOperand labelSet = new ConstantOperand(OperandKind.VALUE_SET,
                    new Outcome.Unresolved<>(diag(ReasonCodes.CONST_VALUE_SET,
                            "switch default — 어느 라벨과도 다름(라벨 집합)", loc), List.of()),
                    ValueProvenance.SOURCE_LITERAL, Tri.UNKNOWN,
                    Optional.of("<switch default>"), Optional.empty(), Optional.empty(),
                    List.of(), Tri.UNKNOWN);
            // The final flag is true here, while every label atom in these files passes false;
            // this is how the default atom is marked apart from a plain EQ.
            cond = new AtomicCondition(selPath.get(), CompareOp.EQ, Optional.of(labelSet), true);
            entry = new Outcome.Ok<>(List.of(new RequiredAssignment(selPath.get(),
                    new BranchValue.DefaultBranchValue(), AssignmentRole.SUBJECT)));
        } else {
            // Without an input selector, the default is opaque with NOT_INPUT_DRIVEN, and its
            // entry is Unresolved with a matching BR_RUNTIME_VALUE diagnostic.
            cond = new OpaqueCondition("선택식이 입력 경로가 아님", OpaqueClass.NOT_INPUT_DRIVEN,
                    diag(ReasonCodes.BR_RUNTIME_VALUE, "선택식이 입력 경로가 아님", loc));
            entry = new Outcome.Unresolved<>(diag(ReasonCodes.BR_RUNTIME_VALUE, "선택식이 입력 경로가 아님", loc),
                    List.of());
        }
        // The implicit flag reaches both the case and its labels, so written and synthesized
        // defaults stay distinguishable; Tri.YES is set only when the selector resolved.
        BranchCase bc = new BranchCase(new BranchCaseId(id, 0, Optional.empty()), CaseArm.SWITCH_DEFAULT,
                implicit ? "default(암묵)" : "default", Optional.empty(), List.of(), reach, implicit,
                selPath.isPresent() ? Tri.YES : Tri.UNKNOWN, false,
                entry);
        // Confidence depends only on the selector: HIGH for an input selector and LOW otherwise,
        // whatever the reach constraints hold.
        return new BranchPoint(id, ctx.owner(), BranchKind.SWITCH_DEFAULT, cond, reach, loc,
                selPath.isPresent() ? Confidence.HIGH : Confidence.LOW,
                implicit ? "default(암묵)" : "default", List.of(bc), Optional.empty());
    }

    private static Diagnostic diag(ReasonCode code, String msg,
                                   SourceLocation loc) {
        // Every diagnostic built in this extractor has INFO severity and names the location's
        // file.
        return new Diagnostic(Severity.INFO, code, msg, loc,
                loc.file(), List.of("R4-1"));
    }
}
