/*
 * Walks an expanded MyBatis3 statement body and turns its dynamic tags into branch points, which
 * are collected in a SqlWalk and then handed to SqlAnalysisAssembler together with the raw census
 * and a list of gap diagnostics. interpret starts the walk with an empty reach prefix and an empty
 * alias table. walkNode then dispatches on each tag name: if, choose and foreach build points,
 * containers and when/otherwise only recurse, and unknown tags become opaque points. Every level
 * carries down two things: the reach list of path constraints that must hold to get there, and the
 * foreach alias table used when parsing OGNL. The SqlWalk is shared state for the whole walk: it
 * hands out branch and chain ids, counts tags, stores points and holds the opaque flag.
 */
package tgen.algo.sqlmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchKind;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.BranchValueRules;
import tgen.domain.branch.CaseArm;
import tgen.domain.branch.CompareOp;
import tgen.domain.branch.CompositeCondition;
import tgen.domain.branch.Condition;
import tgen.domain.branch.Confidence;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.OpaqueClass;
import tgen.domain.branch.OpaqueCondition;
import tgen.domain.branch.PathConstraint;
import tgen.domain.branch.PathStep;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Tri;
import tgen.domain.sqlmap.DynamicTag;
import tgen.domain.sqlmap.IncludeRef;
import tgen.domain.sqlmap.OpaqueSqlNode;
import tgen.domain.sqlmap.SqlMapDialect;
import tgen.domain.sqlmap.SqlNode;
import tgen.domain.sqlmap.SqlStatement;
import tgen.domain.sqlmap.SqlText;
import tgen.domain.sqlmap.StatementId;

/**
 * MyBatis3 동적 태그 명시적 해석기.
 *
 * <ul>
 *   <li>{@code if test → 1점/개} / {@code foreach → 0회=IN() 샘플링 1점/개} / {@code choose → 1점, when 당
 *       case 1} / {@code include 미회수 → 전개 완전성 갭} / 미지 태그 → opaque 1점.
 *   <li>where·set·trim·bind 컨테이너 재귀, selectKey 재귀, 태그 집계.
 *   <li>choose 는 when 마다 첫 atom 으로 case 를 만들고 otherwise case 와 함께 chain 으로 묶는다.
 * </ul>
 *
 * <p>OGNL 의 {@code test} 문자열은 {@link OgnlSubsetParser} 로 파싱한다. foreach 내부의
 * {@code item} 별칭은 alias 에 등록해 {@code item.x} 를 {@code collection[0].x} 로 정규화한다.
 */
public final class MyBatis3TagInterpreter implements DynamicTagInterpreter {

    /** 컨테이너 계열 — 본문을 그대로 재귀할 뿐 점화하지 않는다. */
    private static final Set<String> CONTAINER = Set.of("where", "set", "trim", "bind", "selectKey", "#root");

    @Override
    public SqlMapDialect dialect() {
        return SqlMapDialect.MYBATIS3;
    }

    @Override
    public BranchAnalysis interpret(SqlStatement statement, SqlNode expandedBody, RawConstructCount rawCensus) {
        // All three arguments are required; a null fails fast rather than producing a partial
        // analysis.
        if (statement == null || expandedBody == null || rawCensus == null) {
            throw new IllegalArgumentException("interpret 의 인자는 null 일 수 없다");
        }
        BranchOwner owner = new BranchOwner.SqlStatementOwner(statement.id());
        SqlWalk walk = new SqlWalk(owner);
        List<Diagnostic> gaps = new ArrayList<>();
        // The root alias is an immutable Map.of; foreachPoint copies it into a new map, so no
        // alias table is ever mutated in place.
        walkNode(expandedBody, List.of(), Map.of(), walk, statement.id(), gaps);
        return SqlAnalysisAssembler.assemble(walk, owner, rawCensus, gaps);
    }

    /**
     * @param reach 본 노드의 도달 조건 prefix (분기점 순서).
     * @param alias foreach item 별칭 테이블 — foreach 본문은 복사·확장된 map 을 받는다.
     */
    private void walkNode(SqlNode node, List<PathConstraint> reach, Map<String, List<PathStep>> alias,
            SqlWalk walk, StatementId stmt, List<Diagnostic> gaps) {
        // Static text and already-opaque SQL add neither a branch point nor a tag count.
        if (node instanceof SqlText || node instanceof OpaqueSqlNode) {
            return; // 정적 텍스트 — 분기 아님
        }
        // An unexpanded include still counts as a tag and marks the whole walk opaque, but nothing
        // beneath it is visited; the reason is recorded only as a gap diagnostic.
        if (node instanceof IncludeRef inc) {
            walk.countTag();
            walk.markOpaque();
            gaps.add(SqlBranchFactory.diag(ReasonCodes.SQL_INCLUDE_NOT_FOUND,
                    "전개되지 않은 include(refid=" + inc.refid() + ")"));
            return;
        }
        // Any node that is not text, opaque SQL or an include is assumed to be a DynamicTag; any
        // other SqlNode type would raise ClassCastException here.
        DynamicTag tag = (DynamicTag) node;
        String name = tag.tagName();
        // The synthetic "#root" wrapper is left out of the tag count so that the count reflects
        // only real elements; it is still recursed through CONTAINER.
        boolean synthetic = name.equals("#root");
        if (!synthetic) {
            walk.countTag();
        }
        switch (name) {
            case "if" -> {
                // The if point takes its id before its children are walked, so points nested
                // inside get later ids; the children walk with reach extended by the if point's
                // condition (when atomic).
                BranchPoint p = ifPoint(tag, reach, alias, walk, stmt);
                walk.addPoint(p);
                recurse(tag, extend(reach, p), alias, walk, stmt, gaps);
            }
            case "choose" -> {
                // choosePoint registers its own point; the following recurse reaches
                // when/otherwise through the default branch, which only walks their bodies.
                choosePoint(tag, reach, alias, walk, stmt, gaps);
                recurse(tag, reach, alias, walk, stmt, gaps); // when/otherwise 본문 재귀
            }
            case "foreach" -> {
                ForeachResult fr = foreachPoint(tag, reach, alias, walk, stmt);
                walk.addPoint(fr.point());
                // The body is walked with reach extended by the foreach point's condition (when
                // atomic) and with the alias table in which item is bound to the collection's
                // first element.
                recurse(tag, extend(reach, fr.point()), fr.alias(), walk, stmt, gaps);
            }
            default -> {
                if (CONTAINER.contains(name)) {
                    recurse(tag, reach, alias, walk, stmt, gaps);
                } else if (name.equals("when") || name.equals("otherwise")) {
                    // when/otherwise 는 choose 에서 점화 — 여기서는 본문만 재귀.
                    recurse(tag, reach, alias, walk, stmt, gaps);
                } else {
                    // An unrecognised tag gets one opaque point at the current reach and marks the
                    // walk opaque, yet its children are still walked, so an if nested inside it
                    // still yields its own point.
                    BranchId id = walk.newBranchId();
                    walk.addPoint(SqlBranchFactory.opaqueTag(id, walk.owner(), name, "<" + name + ">", reach,
                            ReasonCodes.SQL_TAG_UNKNOWN, "모르는 요소: " + name));
                    walk.markOpaque();
                    recurse(tag, reach, alias, walk, stmt, gaps);
                }
            }
        }
    }

    /**
     * Children are visited in document order and share the same reach and alias instances; this
     * holds because no callee mutates them, and extend and foreachPoint build new collections
     * instead.
     */
    private void recurse(DynamicTag tag, List<PathConstraint> reach, Map<String, List<PathStep>> alias,
            SqlWalk walk, StatementId stmt, List<Diagnostic> gaps) {
        for (SqlNode child : tag.children()) {
            walkNode(child, reach, alias, walk, stmt, gaps);
        }
    }

    /** {@code <if test>} → 1점. OGNL test 를 파싱해 잎 조건마다 TAG_INCLUDED/EXCLUDED case 쌍. */
    private BranchPoint ifPoint(DynamicTag tag, List<PathConstraint> reach, Map<String, List<PathStep>> alias,
            SqlWalk walk, StatementId stmt) {
        BranchId id = walk.newBranchId();
        // A missing test attribute is parsed as an empty string, not skipped.
        String test = tag.attributes().getOrDefault("test", "");
        // The parser receives the current alias table, so an item.x written inside a foreach
        // resolves to the collection path.
        OgnlSubsetParser parser = new OgnlSubsetParser(stmt, SqlBranchFactory.loc0(), alias);
        OgnlSubsetParser.ParsedTest parsed = parser.parse(test);
        if (parsed.anyOpaque()) {
            walk.markOpaque();
        }
        List<Condition> leaves = new ArrayList<>();
        // Composites are flattened, so a test such as a != null and b > 0 yields two leaves and
        // four cases (seq 0 to 3), an included/excluded pair per leaf regardless of the and/or
        // joining them.
        collectLeaves(parsed.condition(), leaves);
        List<BranchCase> cases = new ArrayList<>();
        int seq = 0;
        for (Condition leaf : leaves) {
            if (leaf instanceof AtomicCondition atom) {
                // Each leaf's true and false values come from BranchValueRules; an entry that is
                // not Ok later makes caseOf report UNKNOWN feasibility.
                BranchValueRules.ArmValues v = BranchValueRules.valuesFor(atom);
                cases.add(caseOf(id, seq++, CaseArm.TAG_INCLUDED, "if 참: " + test, atom,
                        SqlBranchFactory.entry(atom.subject(), v.whenTrue()), reach));
                cases.add(caseOf(id, seq++, CaseArm.TAG_EXCLUDED, "if 거짓: " + test, atom,
                        SqlBranchFactory.entry(atom.subject(), v.whenFalse()), reach));
            } else {
                // Every non-atomic leaf is assumed to be an OpaqueCondition, because collectLeaves
                // has already opened up all composites.
                OpaqueCondition o = (OpaqueCondition) leaf;
                cases.add(opaqueCase(id, seq++, CaseArm.TAG_INCLUDED, "if 불투명 참", o, reach));
                cases.add(opaqueCase(id, seq++, CaseArm.TAG_EXCLUDED, "if 불투명 거짓", o, reach));
            }
        }
        Confidence conf = parsed.anyOpaque() ? Confidence.LOW : Confidence.HIGH;
        // The point keeps the whole parsed condition, while each case carries only its own leaf.
        return new BranchPoint(id, walk.owner(), BranchKind.SQL_IF, parsed.condition(), reach, SqlBranchFactory.loc0(),
                conf, "if " + test, cases, Optional.empty());
    }

    /**
     * foreach → 0회=IN() 1점 + 본문용 alias 갱신. chainId 없음(독립 1점).
     *
     * @return (point, 자식용 alias) 묶음.
     */
    private ForeachResult foreachPoint(DynamicTag tag, List<PathConstraint> reach,
            Map<String, List<PathStep>> alias, SqlWalk walk, StatementId stmt) {
        BranchId id = walk.newBranchId();
        // A missing collection attribute becomes an empty string, which is still passed to
        // SqlBranchFactory.subject.
        String collection = tag.attributes().getOrDefault("collection", "");
        InputPath subject = SqlBranchFactory.subject(stmt, collection);
        // collection 이 비었는지를 나타내는 atom (IS_EMPTY, 비교값 없음) → IN() 샘플링.
        AtomicCondition atom = new AtomicCondition(subject, CompareOp.IS_EMPTY, Optional.empty(), true);
        // Confidence is always HIGH here, because the IS_EMPTY atom does not depend on parsing any
        // expression.
        BranchPoint point = SqlBranchFactory.binaryTag(id, walk.owner(), BranchKind.SQL_ITERATE, atom, reach,
                Confidence.HIGH, "foreach(0회=IN() 주의)");
        // alias: item → <collection>[0] 로 정규화. 본문 reach 에 point 를 붙이는 것은 호출자 몫.
        Map<String, List<PathStep>> newAlias = new LinkedHashMap<>(alias);
        String item = tag.attributes().getOrDefault("item", "");
        // The item is bound only when both item and collection are non-empty; otherwise the body
        // inherits the outer aliases unchanged.
        if (!item.isEmpty() && !collection.isEmpty()) {
            List<PathStep> prefix = new ArrayList<>();
            // A dotted collection is split into property steps. For example, collection "user.ids"
            // with item "id" maps id to [user, ids, [0]], and empty segments such as those from
            // "a..b" are dropped.
            for (String seg : collection.split("\\.")) {
                if (!seg.isEmpty()) {
                    prefix.add(new PathStep.PropertyStep(seg));
                }
            }
            prefix.add(new PathStep.IndexStep(0));
            // put replaces any outer binding of the same name, so a nested foreach that reuses an
            // item name shadows the outer one.
            newAlias.put(item, prefix); // item.x → collection[0].x 로 정규화
        }
        return new ForeachResult(point, newAlias);
    }

    /** foreach 점의 (BranchPoint, 자식 노드용 alias) 묶음. */
    private record ForeachResult(BranchPoint point, Map<String, List<PathStep>> alias) {
    }

    /**
     * {@code <choose>} → 1점 (chainId), when 마다 case 1개 + otherwise case.
     * <ul>
     *   <li>when i: 자신 식의 첫 atom 이 참. reach 는 reach + 각 prior atom 거짓을 prefix 로 직렬 적재.
     *   <li>otherwise: reach + 선행 when atom 전부 거짓. otherwise 태그가 없으면 암묵 case 로 표시.
     * </ul>
     */
    private void choosePoint(DynamicTag chooseTag, List<PathConstraint> reach, Map<String, List<PathStep>> alias,
            SqlWalk walk, StatementId stmt, List<Diagnostic> gaps) {
        // One branch id and one chain id cover the whole choose, and every when/otherwise case
        // hangs off that single point.
        BranchId id = walk.newBranchId();
        int chain = walk.newChainId();
        List<BranchCase> cases = new ArrayList<>();
        List<PathConstraint> priorReach = new ArrayList<>(reach);
        List<AtomicCondition> priorWhenAtoms = new ArrayList<>();
        int seq = 0;
        boolean hasOtherwise = false;
        // One parser is shared by every when, all using the alias table in force at the choose.
        OgnlSubsetParser parser = new OgnlSubsetParser(stmt, SqlBranchFactory.loc0(), alias);

        for (SqlNode child : chooseTag.children()) {
            // Text and other non-tag children of choose are skipped.
            if (!(child instanceof DynamicTag dt)) {
                continue;
            }
            String cn = dt.tagName();
            if (cn.equals("when")) {
                String test = dt.attributes().getOrDefault("test", "");
                OgnlSubsetParser.ParsedTest parsed = parser.parse(test);
                if (parsed.anyOpaque()) {
                    walk.markOpaque();
                }
                Optional<AtomicCondition> firstAtom = firstAtom(parsed.condition());
                // when i reach = reach + 각 prior atom 거짓.
                List<PathConstraint> whenReach = new ArrayList<>(reach);
                for (AtomicCondition prior : priorWhenAtoms) {
                    whenReach.add(new PathConstraint(prior, false, id)); // prior 거짓
                }
                // Only the first atom of a when's expression drives its case and its later
                // negation; the remaining atoms of a composite test are ignored here.
                if (firstAtom.isPresent()) {
                    AtomicCondition atom = firstAtom.get();
                    BranchValueRules.ArmValues v = BranchValueRules.valuesFor(atom);
                    // when case: 첫 atom 이 참이 되는 값으로 진입.
                    cases.add(caseOf(id, seq++, CaseArm.WHEN, "when: " + test, atom,
                            SqlBranchFactory.entry(atom.subject(), v.whenTrue()), whenReach));
                    // Opaque whens are never added to priorWhenAtoms, so later whens and the
                    // otherwise case carry no negated constraint for them.
                    priorWhenAtoms.add(atom); // 다음 when 의 prefix 거짓 대상
                } else {
                    // The parsed condition is reused when it is itself opaque; a composite with no
                    // atom gets a synthesised UNSUPPORTED_FORM condition instead.
                    OpaqueCondition o = parsed.condition() instanceof OpaqueCondition oc ? oc
                            : new OpaqueCondition(test, OpaqueClass.UNSUPPORTED_FORM,
                                    SqlBranchFactory.diag(ReasonCodes.SQL_OGNL_UNSUPPORTED, "when 식 미해석"));
                    cases.add(opaqueCase(id, seq++, CaseArm.WHEN, "when 불투명", o, whenReach));
                    walk.markOpaque();
                }
            } else if (cn.equals("otherwise")) {
                // The body of an otherwise is not parsed here; the only effect is to record that
                // the tag exists.
                hasOtherwise = true;
            }
        }
        // otherwise case: 선행 when atom 전부 거짓.
        List<PathConstraint> otherwiseReach = new ArrayList<>(reach);
        for (AtomicCondition prior : priorWhenAtoms) {
            otherwiseReach.add(new PathConstraint(prior, false, id));
        }
        // The seventh argument, !hasOtherwise, marks the case as implicit when no otherwise tag
        // exists; the case is feasible (YES) with no required assignments beyond its reach.
        cases.add(new BranchCase(new BranchCaseId(id, seq++, Optional.empty()), CaseArm.OTHERWISE, "otherwise(기본값)",
                Optional.empty(), List.of(), otherwiseReach, !hasOtherwise, Tri.YES, false,
                new Outcome.Ok<>(List.of())));
        // The point's condition is an opaque placeholder, and confidence stays HIGH even when some
        // whens were opaque; the opacity shows only on the cases and the walk flag.
        BranchPoint point = new BranchPoint(id, walk.owner(), BranchKind.SQL_WHEN,
                new OpaqueCondition("choose", OpaqueClass.UNKNOWN,
                        SqlBranchFactory.diag(ReasonCodes.SQL_TAG_UNKNOWN, "choose 묶음")),
                reach, SqlBranchFactory.loc0(), Confidence.HIGH, "choose", cases, Optional.of(chain));
        // The choose point is added only after all its cases are built, and before its children
        // are walked.
        walk.addPoint(point);
    }

    // ---- 케이스 헬퍼 -------------------------------------------------------------------------

    private BranchCase caseOf(BranchId point, int seq, CaseArm arm, String label, AtomicCondition atom,
            Outcome<List<RequiredAssignment>> entry, List<PathConstraint> reach) {
        // Feasibility is YES only when entry resolved to Ok; otherwise it is UNKNOWN, and the
        // entry is kept either way.
        return new BranchCase(new BranchCaseId(point, seq, Optional.empty()), arm, label, Optional.of(atom),
                List.of(), reach, false, entry instanceof Outcome.Ok ? Tri.YES : Tri.UNKNOWN, false, entry);
    }

    private BranchCase opaqueCase(BranchId point, int seq, CaseArm arm, String label, OpaqueCondition o,
            List<PathConstraint> reach) {
        // An opaque case carries no atom, and its entry is Unresolved with the opaque condition's
        // reason.
        return new BranchCase(new BranchCaseId(point, seq, Optional.empty()), arm, label, Optional.empty(),
                List.of(), reach, false, Tri.UNKNOWN, false, new Outcome.Unresolved<>(o.why(), List.of()));
    }

    /**
     * Depth-first and left to right, so leaves keep source order, and both atomic and opaque
     * conditions count as leaves.
     */
    private static void collectLeaves(Condition c, List<Condition> out) {
        if (c instanceof CompositeCondition comp) {
            for (Condition child : comp.children()) {
                collectLeaves(child, out);
            }
        } else {
            out.add(c);
        }
    }

    /**
     * Returns the leftmost atom found depth-first. For example, (x == null or y > 1) and z gives x
     * == null; an opaque condition or a composite of only opaque parts gives empty.
     */
    private static Optional<AtomicCondition> firstAtom(Condition c) {
        if (c instanceof AtomicCondition atom) {
            return Optional.of(atom);
        }
        if (c instanceof CompositeCondition comp) {
            for (Condition child : comp.children()) {
                Optional<AtomicCondition> f = firstAtom(child);
                if (f.isPresent()) {
                    return f;
                }
            }
        }
        return Optional.empty();
    }

    /** 점 조건이 atomic 이면 참 제약으로 reach 뒤에 덧붙인다. */
    private static List<PathConstraint> extend(List<PathConstraint> reach, BranchPoint point) {
        // For an atomic condition a new list is returned; for any other condition the same reach
        // instance is returned unchanged.
        if (point.condition() instanceof AtomicCondition atom) {
            List<PathConstraint> out = new ArrayList<>(reach);
            out.add(new PathConstraint(atom, true, point.id()));
            return out;
        }
        return reach;
    }
}
