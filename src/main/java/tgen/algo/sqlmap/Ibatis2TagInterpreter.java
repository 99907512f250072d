/*
 * Reads an include-expanded iBATIS 2 statement body depth-first and turns each dynamic tag into a
 * BranchPoint. The reach list passed down holds the atomic conditions of the enclosing tags that
 * produced a point. Container tags pass their children through unchanged. Unsupported, unknown or
 * malformed tags become opaque points and mark the walk opaque, most with an entry in gaps.
 * SqlWalk gathers branch ids, points, the tag count and the opaque flag across the walk. interpret
 * then hands that state, the raw census and gaps to SqlAnalysisAssembler.
 */
package tgen.algo.sqlmap;

import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchKind;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.CaseArm;
import tgen.domain.branch.CompareOp;
import tgen.domain.branch.Confidence;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.OperandKind;
import tgen.domain.branch.PathConstraint;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.code.ValueProvenance;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Tri;
import tgen.domain.sqlmap.DynamicTag;
import tgen.domain.sqlmap.IbatisTagVocabulary;
import tgen.domain.sqlmap.IncludeRef;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.domain.sqlmap.SqlNode;
import tgen.domain.sqlmap.SqlStatement;
import tgen.domain.sqlmap.StatementId;

/**
 * iBATIS 2.x dynamic-tag 해석기.
 *
 * <p>참고: {@code compareProperty} 계열(비교 대상이 다른 프로퍼티)은 미처리 —
 * compareValue(리터럴)만 다룬다. compareProperty 단독이면 {@code SQL_COMPARE_PROPERTY} 불투명으로 떨어진다.
 */
public final class Ibatis2TagInterpreter implements DynamicTagInterpreter {

    /**
     * Names routed to binaryCompare before the main switch; each maps to exactly one CompareOp
     * there.
     */
    private static final java.util.Set<String> BINARY =
            java.util.Set.of("isEqual","isNotEqual","isGreaterThan","isGreaterEqual","isLessThan","isLessEqual");
    /** 조건을 만들지 않으면서 자식을 통과만 시키는 컨테이너 태그 + 내부 합성 루트({@code #root}). */
    private static final java.util.Set<String> CONTAINER = java.util.Set.of("dynamic", "selectKey", "#root");

    /**
     * Supplies the dialect, container tags, unsupported tags, known tags with attributes and tags
     * needing property; walkNode checks these in a fixed order.
     */
    private final IbatisTagVocabulary vocab;

    public Ibatis2TagInterpreter(IbatisTagVocabulary vocab) {
        if (vocab == null) throw new IllegalArgumentException("vocab 는 null 일 수 없다");
        this.vocab = vocab;
    }

    @Override
    public SqlMapDialect dialect() { return vocab.dialect(); }

    @Override
    public BranchAnalysis interpret(SqlStatement statement, SqlNode expandedBody, RawConstructCount rawCensus) {
        if (statement == null || expandedBody == null || rawCensus == null) {
            throw new IllegalArgumentException("interpret 의 인자는 null 일 수 없다");
        }
        // The same owner goes into the walk and into assemble, so points and the final analysis
        // agree on their statement.
        BranchOwner owner = new BranchOwner.SqlStatementOwner(statement.id());
        SqlWalk walk = new SqlWalk(owner);
        java.util.List<Diagnostic> gaps = new java.util.ArrayList<>();
        // The walk starts with an empty reach, so top-level tags carry no enclosing condition.
        // gaps is filled in place during the walk.
        walkNode(expandedBody, java.util.List.of(), walk, statement.id(), gaps);
        return SqlAnalysisAssembler.assemble(walk, owner, rawCensus, gaps);
    }

    /**
     * 한 노드를 처리한다. 태그가 갈라질 수 있으면 {@link BranchPoint} 를 세워 자식을 그 조건이 덧붙은 경로로,
     * 아니면 자식을 같은 경로로 재귀한다. 합성 루트 {@code #root} 는 태그 수에 세지 않는다.
     */
    private void walkNode(SqlNode node, java.util.List<PathConstraint> reach, SqlWalk walk, StatementId stmt,
            java.util.List<Diagnostic> gaps) {
        if (node instanceof tgen.domain.sqlmap.SqlText) return;        // 텍스트 — 분기점 아님
        if (node instanceof tgen.domain.sqlmap.OpaqueSqlNode) return;  // 이미 불투명
        // The expander replaces every include, so one reaching here means the body was not
        // expanded. It is counted as a tag and marked opaque, but it gets no branch point.
        if (node instanceof IncludeRef inc) {
            walk.countTag();
            walk.markOpaque();
            gaps.add(SqlBranchFactory.diag(ReasonCodes.SQL_INCLUDE_NOT_FOUND, "전개되지 않은 include(refid=" + inc.refid() + ")"));
            return;
        }
        DynamicTag tag = (DynamicTag) node;
        String name = tag.tagName();
        // Skipping #root keeps the tag count equal to the number of real tags in the source.
        boolean synthetic = name.equals("#root");     // 합성 루트는 세지 않는다
        if (!synthetic) {
            walk.countTag();
        }

        // 조건을 만들지 않는 컨테이너 태그(합성 #root·dynamic·selectKey·어휘의 컨테이너)는 자식을 같은 경로로 통과만 시킨다.
        if (CONTAINER.contains(name) || vocab.containerTags().contains(name)) {
            recurseChildren(tag, reach, walk, stmt, gaps);
            return;
        }

        // 이 방언에서 지원하지 않는 요소 — 불투명 + 진단. IBATIS1 방언이면 전용 코드를 쓴다.
        if (vocab.unsupportedInThisDialect().contains(name)) {
            // The children of an unsupported element are not visited, unlike those of an unknown
            // tag below.
            BranchId id = walk.newBranchId();
            ReasonCode code = (dialect() == SqlMapDialect.IBATIS1)
                    ? ReasonCodes.SQL_IBATIS1_ELEMENT_UNSUPPORTED : ReasonCodes.SQL_TAG_UNKNOWN;
            walk.addPoint(SqlBranchFactory.opaqueTag(id, walk.owner(), name, raw(tag), reach,
                    code, "안내서·어휘 밖 요소: " + name));
            walk.markOpaque();
            gaps.add(SqlBranchFactory.diag(code, "어휘 밖 요소: " + name));
            return;
        }

        // 알려진 동적 태그 → 분기 만들기 + 자식 재귀.
        if (vocab.tagAttributes().containsKey(name)) {
            // A new point's condition is added to its children's reach only through extend.
            BranchPoint point = buildBranch(tag, name, reach, walk, stmt, gaps);
            if (point != null) {
                walk.addPoint(point);
                java.util.List<PathConstraint> childReach = extend(reach, point);
                recurseChildren(tag, childReach, walk, stmt, gaps);
                return;
            }
            // 분기를 만들지 못하면 자식을 같은 경로로 재귀한다.
            recurseChildren(tag, reach, walk, stmt, gaps);
            return;
        }

        // 모르는 태그 — 불투명 + UNKNOWN 1행, 자식은 계속 재귀한다(안의 분기는 계속 보인다).
        BranchId id = walk.newBranchId();
        walk.addPoint(SqlBranchFactory.opaqueTag(id, walk.owner(), name, raw(tag), reach, ReasonCodes.SQL_TAG_UNKNOWN,
                "모르는 태그: " + name));
        walk.markOpaque();
        recurseChildren(tag, reach, walk, stmt, gaps);
    }

    private void recurseChildren(DynamicTag tag, java.util.List<PathConstraint> reach, SqlWalk walk,
            StatementId stmt, java.util.List<Diagnostic> gaps) {
        for (SqlNode child : tag.children()) walkNode(child, reach, walk, stmt, gaps);
    }

    /** 동적 태그를 분기로 만든다. 처리 불가 조건이면 불투명 + 명시적 진단을 남긴다. */
    private BranchPoint buildBranch(DynamicTag tag, String name, java.util.List<PathConstraint> reach, SqlWalk walk,
            StatementId stmt, java.util.List<Diagnostic> gaps) {
        // The id is taken before any checks, so malformed tags still use up an id and ids follow
        // walk order.
        BranchId id = walk.newBranchId();
        // A missing property attribute becomes an empty string. Tags listed in requiredProperty
        // reject it below; others pass it to subject as is.
        String property = tag.attributes().getOrDefault("property", "");
        boolean propRequired = vocab.requiredProperty().contains(name);

        if (propRequired && property.isEmpty()) {
            walk.markOpaque();
            gaps.add(SqlBranchFactory.diag(ReasonCodes.SQL_TAG_MALFORMED, name + " 에 필수 property 가 없다"));
            return SqlBranchFactory.opaqueTag(id, walk.owner(), name, raw(tag), reach, ReasonCodes.SQL_TAG_MALFORMED,
                    name + ": property 없음(필수)");
        }
        InputPath subject = SqlBranchFactory.subject(stmt, property);

        // 이항 비교 계열.
        if (BINARY.contains(name)) {
            return binaryCompare(id, tag, name, subject, reach, walk, gaps);
        }

        // Each positive and negative pair shares one operator and differs only in the negated
        // flag: isNull is IS_NULL false, isNotNull is IS_NULL true.
        switch (name) {
            case "isNull":
                return SqlBranchFactory.binaryTag(id, walk.owner(), BranchKind.SQL_UNARY_TAG,
                        new AtomicCondition(subject, CompareOp.IS_NULL, Optional.empty(), false), reach, Confidence.HIGH, name);
            case "isNotNull":
                return SqlBranchFactory.binaryTag(id, walk.owner(), BranchKind.SQL_UNARY_TAG,
                        new AtomicCondition(subject, CompareOp.IS_NULL, Optional.empty(), true), reach, Confidence.HIGH, name);
            case "isEmpty":
                return SqlBranchFactory.emptyTag(id, walk.owner(),
                        new AtomicCondition(subject, CompareOp.IS_EMPTY, Optional.empty(), false), reach, Confidence.HIGH, name);
            case "isNotEmpty":
                return SqlBranchFactory.emptyTag(id, walk.owner(),
                        new AtomicCondition(subject, CompareOp.IS_EMPTY, Optional.empty(), true), reach, Confidence.HIGH, name);
            // This is the same condition as isNotEmpty but of kind SQL_ITERATE, and the label
            // warns that zero iterations yield an empty IN().
            case "iterate":
                // 반복 대상이 비어 있지 않음을 조건으로 삼는다.
                return SqlBranchFactory.binaryTag(id, walk.owner(), BranchKind.SQL_ITERATE,
                        new AtomicCondition(subject, CompareOp.IS_EMPTY, Optional.empty(), true), reach, Confidence.HIGH,
                        "iterate(0회=IN() 주의)");
            // Presence tags ignore the property attribute and always test the statement's
            // parameter subject built with an empty property.
            case "isParameterPresent":
                return SqlBranchFactory.binaryTag(id, walk.owner(), BranchKind.SQL_PRESENCE_TAG,
                        new AtomicCondition(SqlBranchFactory.subject(stmt, ""), CompareOp.IS_NULL, Optional.empty(), true),
                        reach, Confidence.HIGH, name);
            case "isNotParameterPresent":
                return SqlBranchFactory.binaryTag(id, walk.owner(), BranchKind.SQL_PRESENCE_TAG,
                        new AtomicCondition(SqlBranchFactory.subject(stmt, ""), CompareOp.IS_NULL, Optional.empty(), false),
                        reach, Confidence.HIGH, name);
            case "isPropertyAvailable":
            case "isNotPropertyAvailable":
                // 파라미터 타입을 몰라 판정할 수 없다 — 두 팔의 필요 값을 미해결로 둔 분기.
                return presenceTag(id, walk, name, subject, reach);
            // A tag listed in the vocabulary but not handled here becomes opaque. The reason is
            // recorded only on the point, with no entry in gaps.
            default:
                walk.markOpaque();
                return SqlBranchFactory.opaqueTag(id, walk.owner(), name, raw(tag), reach, ReasonCodes.SQL_TAG_UNKNOWN,
                        "표에 없는 태그: " + name);
        }
    }

    /** 이항 비교 태그 — compareValue 리터럴을 상수 피연산자로. compareProperty 단독이면 불투명(SQL_COMPARE_PROPERTY). */
    private BranchPoint binaryCompare(BranchId id, DynamicTag tag, String name, InputPath subject,
            java.util.List<PathConstraint> reach, SqlWalk walk, java.util.List<Diagnostic> gaps) {
        String compareValue = tag.attributes().get("compareValue");
        String compareProperty = tag.attributes().get("compareProperty");
        // compareValue wins when both attributes are present. For example, compareValue="1" with
        // compareProperty="x" compares against "1", and the property is ignored.
        if (compareValue == null && compareProperty != null) {
            walk.markOpaque();
            gaps.add(SqlBranchFactory.diag(ReasonCodes.SQL_COMPARE_PROPERTY, name + ": 프로퍼티끼리 비교"));
            return SqlBranchFactory.opaqueTag(id, walk.owner(), name, raw(tag), reach, ReasonCodes.SQL_COMPARE_PROPERTY,
                    name + ": compareProperty(미해석)");
        }
        if (compareValue == null) {
            walk.markOpaque();
            gaps.add(SqlBranchFactory.diag(ReasonCodes.SQL_TAG_MALFORMED, name + ": compareValue·compareProperty 모두 없음"));
            return SqlBranchFactory.opaqueTag(id, walk.owner(), name, raw(tag), reach, ReasonCodes.SQL_TAG_MALFORMED,
                    name + ": 비교 대상 없음");
        }
        // isNotEqual is expressed as EQ negated. The default covers isLessEqual, since only names
        // in BINARY reach this switch.
        boolean negated = false;
        CompareOp op;
        switch (name) {
            case "isEqual": op = CompareOp.EQ; break;
            case "isNotEqual": op = CompareOp.EQ; negated = true; break;
            case "isGreaterThan": op = CompareOp.GT; break;
            case "isGreaterEqual": op = CompareOp.GE; break;
            case "isLessThan": op = CompareOp.LT; break;
            default: op = CompareOp.LE; break;
        }
        // The literal stays a string constant even for ordering operators; compareValue="10" under
        // isGreaterThan is kept as the string "10", with no number parsing.
        ConstantOperand comparand = new ConstantOperand(OperandKind.SQL_ATTRIBUTE_TEXT,
                new Outcome.Ok<>(new ConstantValue.StringConst(compareValue)), ValueProvenance.SOURCE_LITERAL,
                Tri.UNKNOWN, Optional.of(compareValue), Optional.empty(), Optional.empty(), java.util.List.of(), Tri.YES);
        AtomicCondition atom = new AtomicCondition(subject, op, Optional.of(comparand), negated);
        return SqlBranchFactory.binaryTag(id, walk.owner(), BranchKind.SQL_COMPARE_TAG, atom, reach,
                Confidence.HIGH, name + " " + compareValue);
    }

    /**
     * isPropertyAvailable·isNotPropertyAvailable 분기. 포함·제외 두 팔을 만들되, 파라미터 타입(Map/VO)을 알 수 없어
     * 필요 값은 미해결로 두고 신뢰도를 LOW 로 낮추며 불투명으로 표시한다.
     */
    private BranchPoint presenceTag(BranchId id, SqlWalk walk, String name, InputPath subject,
            java.util.List<PathConstraint> reach) {
        // The prefix alone sets the flag: isNotPropertyAvailable gives KEY_PRESENT negated, and
        // isPropertyAvailable gives it not negated.
        boolean negated = name.startsWith("isNot");
        AtomicCondition atom = new AtomicCondition(subject, CompareOp.KEY_PRESENT, Optional.empty(), negated);
        Diagnostic why = SqlBranchFactory.diag(ReasonCodes.SQL_PARAM_TYPE_UNKNOWN,
                name + ": 파라미터 타입 미상(Map/VO 에 따라 결정 — 바인딩 단계)");
        Outcome<java.util.List<RequiredAssignment>> unresolved =
                new Outcome.Unresolved<>(why, java.util.List.of());
        // Both arms share the same atom and the same unresolved outcome; only the case index and
        // the arm differ.
        java.util.List<BranchCase> cases = new java.util.ArrayList<>();
        cases.add(new BranchCase(new BranchCaseId(id, 0, Optional.empty()), CaseArm.TAG_INCLUDED,
                name + " 포함", Optional.of(atom), java.util.List.of(), reach, false,
                Tri.UNKNOWN, false, unresolved));
        cases.add(new BranchCase(new BranchCaseId(id, 1, Optional.empty()), CaseArm.TAG_EXCLUDED,
                name + " 제외", Optional.of(atom), java.util.List.of(), reach, false,
                Tri.UNKNOWN, false, unresolved));
        // Marking the walk opaque reflects that neither arm's required values can be worked out
        // here.
        walk.markOpaque();
        return new BranchPoint(id, walk.owner(), BranchKind.SQL_PRESENCE_TAG, atom, reach,
                SqlBranchFactory.loc0(), Confidence.LOW, name, cases, Optional.empty());
    }

    /** 재귀 진입할 경로: 분기 조건이 원자 조건이면 경로 제약으로 덧대고, 아니면 그대로 둔다. */
    private static java.util.List<PathConstraint> extend(java.util.List<PathConstraint> reach, BranchPoint point) {
        // A new list is built so siblings keep the parent's reach. For example, isNotNull(a)
        // inside isEqual(b,"1") gives its children [b EQ "1", a IS_NULL negated].
        if (point.condition() instanceof AtomicCondition atom) {
            java.util.List<PathConstraint> out = new java.util.ArrayList<>(reach);
            out.add(new PathConstraint(atom, true, point.id()));
            return out;
        }
        return reach;
    }

    /**
     * Only the tag name is shown; attributes and children are left out of the raw text.
     */
    private static String raw(DynamicTag tag) {
        return "<" + tag.tagName() + ">";
    }
}
