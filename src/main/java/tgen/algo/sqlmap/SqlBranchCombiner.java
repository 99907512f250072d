/*
 * Folds the SQL branch analyses of the statements a Java method calls into that method's own
 * branch analysis. merge walks the linked calls in order. For each call with a known statement and
 * analysis, rebindPoint copies every SQL branch point under a fresh sequence number of the Java
 * owner, prefixing the call-site constraints. rebindEntry then rewrites each case entry, using
 * SqlBranchBinder to turn SQL paths and constants into Java ones. Calls that cannot be linked add
 * NOT_ANALYZED lines instead, and any gap marks the result PARTIAL. Sequence numbers and
 * completeness are local to one merge call.
 */
package tgen.algo.sqlmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseEntry;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchKind;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.CaseDisposition;
import tgen.domain.branch.Confidence;
import tgen.domain.branch.PathConstraint;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.code.ProjectModel;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.sqlmap.ParameterBinding;
import tgen.domain.sqlmap.StatementCall;
import tgen.domain.sqlmap.StatementId;

/**
 * SQL 분기 결합.
 *
 * <p>자바 분기에 호출된 각 문장의 SQL 분기를 새 분기 ID·바인딩으로
 * 재작성해 덧붙인다. 사례 ID 에는 호출 순번을 넣어 호출별로 구분한다.
 *
 * <p>연결되지 않은 호출(분석 없음/해소 불가)은 SQL 분기를 알 수 없어
 * NOT_ANALYZED 라인만 추가해 분기 수 미상을 드러낸다.
 */
public final class SqlBranchCombiner {

    /**
     * Used for every merge; it performs path rebinding and constant matching against the project
     * given at construction.
     */
    private final SqlBranchBinder binder;

    public SqlBranchCombiner(ProjectModel project) {
        // A null project is rejected by the SqlBranchBinder constructor.
        this.binder = new SqlBranchBinder(project);
    }

    /** 결합 결과: 갱신된 분기 분석 + 추가 라인(NOT_ANALYZED). */
    public record Merged(BranchAnalysis mergedBa, List<BranchCaseEntry> extraEntries,
                         int extraEnumerated) {
    }

    /**
     * @param javaBa  자바 분기 분석
     * @param calls   호출 연결 결과
     * @param sqlBranches StatementId → SQL 분기 분석
     */
    public Merged merge(BranchAnalysis javaBa, Analyzed<List<StatementCall>> calls,
                        Map<StatementId, BranchAnalysis> sqlBranches) {
        // All three inputs are required. If calls holds an empty list, the Java branch points come
        // back unchanged.
        if (javaBa == null || calls == null || sqlBranches == null) {
            throw new IllegalArgumentException("인자는 null 일 수 없다");
        }
        BranchOwner owner = javaBa.owner();
        // Java branch points are kept first, in their order; SQL points are appended after them.
        List<BranchPoint> merged = new ArrayList<>(javaBa.branches().value());
        List<BranchCaseEntry> extra = new ArrayList<>();
        List<Diagnostic> gaps = new ArrayList<>(javaBa.branches().gaps());
        gaps.addAll(calls.gaps());
        // New IDs continue after the highest sequence the owner already uses, so appended points
        // never collide with Java branch IDs. The same counter also numbers the NOT_ANALYZED
        // lines.
        int seq = nextSeq(merged, owner);
        int extraEnumerated = 0;
        // Starts partial if the Java analysis or the call linking was; later gaps can only turn it
        // on, never off.
        boolean anyPartial = javaBa.branches().completeness() == Analyzed.Completeness.PARTIAL
            || calls.completeness() != Analyzed.Completeness.COMPLETE;

        int callOrdinal = 0;
        for (StatementCall call : calls.value()) {
            // The ordinal advances for every call, including skipped ones, so it equals the call's
            // index in the list.
            int k = callOrdinal++;
            if (!(call.statement() instanceof Outcome.Ok<StatementId> okId)) {
                // A confirmed missing statement yields only a gap diagnostic. No line is added and
                // no sequence number is used.
                if (call.statement() instanceof Outcome.NotFound) {
                    // 부를 문장이 없음(확인됨): 경고만
                    gaps.add(diag(Severity.WARN, ReasonCodes.LINK_STATEMENT_NOT_FOUND,
                        "부를 문장이 없음(확인됨) — 경고만"));
                    anyPartial = true;
                    continue;
                }
                // 해소 불가: SQL 분기를 알 수 없다 → NOT_ANALYZED 라인으로 가시화
                extra.add(notAnalyzedLine(owner, seq++, reasonOf(call)));
                // Any other non-Ok statement outcome becomes one NOT_ANALYZED line that uses one
                // sequence number. It counts as a single enumerated case because the statement's
                // real branch count is unknown.
                extraEnumerated++;
                anyPartial = true;
                continue;
            }
            StatementId stmtId = okId.value();
            BranchAnalysis sqlBa = sqlBranches.get(stmtId);
            // The statement resolved but has no branch analysis in the map; it also becomes a
            // NOT_ANALYZED line rather than being dropped.
            if (sqlBa == null) {
                extra.add(notAnalyzedLine(owner, seq++,
                    diag(Severity.WARN, ReasonCodes.LINK_STATEMENT_UNKNOWN,
                        "문장 분기 분석 없음: " + stmtId.id())));
                extraEnumerated++;
                anyPartial = true;
                continue;
            }
            List<ParameterBinding> bindings =
                call.bindings() instanceof Outcome.Ok<List<ParameterBinding>> okB
                ? okB.value() : List.of();
            // A failed bindings outcome leaves an empty list and bindingsOk false. rebindPoint
            // then marks every case entry unresolved instead of rebinding with no bindings.
            boolean bindingsOk = (call.bindings() instanceof Outcome.Ok);
            // SQL 분기를 호출마다 새 ID 로 재작성해 덧붙인다
            for (BranchPoint sp : sqlBa.branches().value()) {
                // Example: with Java points up to sequence 3, a call whose statement has two
                // points produces IDs 4 and 5. A second call to the same statement produces 6 and
                // 7.
                BranchId newId = new BranchId(owner, seq++);
                merged.add(rebindPoint(sp, newId, owner, k, call.callSiteConstraints(),
                    bindings, bindingsOk));
            }
            // A SQL analysis that is not COMPLETE makes the merged result PARTIAL, even though its
            // points are still appended.
            if (sqlBa.branches().completeness() != Analyzed.Completeness.COMPLETE) {
                anyPartial = true;
            }
        }

        // With no gap, the Java analysis's own completeness is kept.
        Analyzed.Completeness comp = anyPartial ? Analyzed.Completeness.PARTIAL
            : javaBa.branches().completeness();
        // PARTIAL 인데 사유(gaps)가 없으면 일반 사유를 채운다
        if (comp == Analyzed.Completeness.PARTIAL && gaps.isEmpty()) {
            // Ensures a PARTIAL result always carries at least one reason.
            gaps.add(diag(Severity.INFO, ReasonCodes.LINK_ZERO_LINKED, "결합 중 부분 분석"));
        }
        // A COMPLETE result carries no gaps, so diagnostics inherited from the Java analysis are
        // dropped too.
        if (comp == Analyzed.Completeness.COMPLETE) {
            gaps = List.of();
        }
        // The branch list is copied into an unmodifiable list. Every other BranchAnalysis
        // component is taken unchanged from the Java analysis.
        Analyzed<List<BranchPoint>> branches = new Analyzed<>(List.copyOf(merged), comp, gaps);
        BranchAnalysis mergedBa = new BranchAnalysis(owner, branches,
            javaBa.opaqueConditionCount(), javaBa.unreachableByInputCount(),
            javaBa.parameterUsages(), javaBa.census(), javaBa.outOfScope(),
            javaBa.unanalyzedControlCount());
        return new Merged(mergedBa, extra, extraEnumerated);
    }

    /** SQL 분기 1개를 새 id + 호출 연결 조건으로 재작성. */
    private BranchPoint rebindPoint(BranchPoint sp, BranchId newId, BranchOwner owner,
                                    int callOrdinal, List<PathConstraint> callSite,
                                    List<ParameterBinding> bindings, boolean bindingsOk) {
        List<BranchCase> newCases = new ArrayList<>();
        for (BranchCase c : sp.cases()) {
            // reach = 호출 연결 조건 + 문장 내부 reach
            List<PathConstraint> reach = new ArrayList<>(callSite);
            reach.addAll(c.reach());
            // 바인딩을 알 수 없으면 entry 를 Unresolved 로 둔다
            Outcome<List<RequiredAssignment>> entry = bindingsOk
                ? rebindEntry(c.entry(), bindings)
                : new Outcome.Unresolved<>(diag(Severity.INFO,
                    ReasonCodes.LINK_PARAM_UNTRACEABLE,
                    "파라미터 추적 불가 — SQL 분기 PLACEHOLDER"), List.of());
            // 사례 id 에 호출 순번을 넣어 호출별로 구분
            BranchCaseId newCid = new BranchCaseId(newId, c.id().seq(),
                Optional.of(callOrdinal));
            // The Tri component is YES only when the entry ended Ok, otherwise UNKNOWN. When
            // bindings failed, the entry is an INFO-level unresolved outcome and the binder is
            // never called. Because the new case ID holds the case sequence plus the call ordinal,
            // the same SQL case reached through two calls gets two distinct IDs.
            newCases.add(new BranchCase(newCid, c.arm(), c.label(), c.atom(),
                c.partialEntry(), reach, c.implicit(),
                entry instanceof Outcome.Ok ? Tri.YES : Tri.UNKNOWN,
                c.inlined(), entry));
        }
        // 경로 제약: 호출 연결 조건 + 원본 경로 제약
        List<PathConstraint> pathConstraints = prepend(callSite, sp.pathConstraints());
        // The point keeps the SQL kind, condition, location, confidence, label and chain ID; only
        // the ID, owner, cases and path constraints change.
        return new BranchPoint(newId, owner, sp.kind(), sp.condition(), pathConstraints,
            sp.location(), sp.confidence(), sp.label(), newCases, sp.chainId());
    }

    /**
     * 사례 entry 의 SQL 경로·상수를 자바 입력 경로·타입으로 재바인딩한다.
     * 하나라도 잇지 못하면 Unresolved, entry 가 Ok 가 아니면 그대로 돌려준다.
     */
    private Outcome<List<RequiredAssignment>> rebindEntry(
            Outcome<List<RequiredAssignment>> entry, List<ParameterBinding> bindings) {
        // Entries that were not Ok stay as they were, keeping their original reason.
        if (!(entry instanceof Outcome.Ok<List<RequiredAssignment>> ok)) {
            return entry; // Ok 가 아니면 그대로
        }
        List<RequiredAssignment> out = new ArrayList<>();
        // Rebinding is all-or-nothing. The first assignment whose path or value cannot be tied to
        // Java makes the whole entry unresolved, and assignments already converted are discarded.
        for (RequiredAssignment ra : ok.value()) {
            Outcome<SqlBranchBinder.Bound> bound = binder.rebind(ra.path(), bindings);
            if (!(bound instanceof Outcome.Ok<SqlBranchBinder.Bound> okBound)) {
                return new Outcome.Unresolved<>(diag(Severity.WARN,
                    ReasonCodes.LINK_PROPERTY_NOT_FOUND,
                    "SQL 주어를 자바 입력으로 잇지 못함"), List.of());
            }
            // The value is matched against the static type found for the rebound path. An empty
            // type leaves SQL text constants unchanged.
            Outcome<BranchValue> matched = binder.matchValue(ra.value(),
                okBound.value().valueType());
            if (matched instanceof Outcome.Ok<BranchValue> okVal) {
                // Each assignment keeps its role but now carries the Java path and, where
                // converted, a typed sample value.
                out.add(new RequiredAssignment(okBound.value().javaPath(), okVal.value(),
                    ra.role()));
            } else {
                // 상수를 프로퍼티 타입에 못 맞추면 Unresolved
                return new Outcome.Unresolved<>(diag(Severity.WARN,
                    ReasonCodes.SQL_VALUE_TYPE_MISMATCH,
                    "SQL 상수를 프로퍼티 타입으로 못 맞춤"), List.of());
            }
        }
        return new Outcome.Ok<>(out);
    }

    private static List<PathConstraint> prepend(List<PathConstraint> a,
                                                List<PathConstraint> b) {
        List<PathConstraint> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    /**
     * Scans only points of the same owner. Example: sequences 2 and 5 give 6, and no points give
     * 1.
     */
    private static int nextSeq(List<BranchPoint> points, BranchOwner owner) {
        int max = 0;
        for (BranchPoint p : points) {
            if (p.id().owner().equals(owner)) {
                max = Math.max(max, p.id().sequence());
            }
        }
        return max + 1;
    }

    /** 미연결 호출을 분기 수 미상 NOT_ANALYZED 라인으로. */
    private static BranchCaseEntry notAnalyzedLine(BranchOwner owner, int seq, Diagnostic why) {
        BranchId bid = new BranchId(owner, seq);
        // Case sequence 0 with no call ordinal; each line still gets a distinct branch ID from the
        // shared counter.
        BranchCaseId id = new BranchCaseId(bid, 0, Optional.empty());
        // Reported as an SQL_IF branch with NOT_ANALYZED disposition and low confidence, carrying
        // the reason diagnostic.
        return new BranchCaseEntry(id, owner, BranchKind.SQL_IF, "미연결 호출(분기 수 미상)",
            new SourceLocation("", 0, 0, Origin.XML), CaseDisposition.NOT_ANALYZED,
            Optional.of(why), Optional.empty(), false, false,
            Confidence.LOW);
    }

    /** StatementCall 에서 해소 불가 사유를 꺼낸다(Unresolved 면 그 Diagnostic). */
    private static Diagnostic reasonOf(StatementCall call) {
        // An Unresolved statement passes on its own diagnostic. Any other outcome reaching here
        // gets a generic INFO dynamic-ID reason.
        if (call.statement() instanceof Outcome.Unresolved<StatementId> u) {
            return u.why();
        }
        return diag(Severity.INFO, ReasonCodes.LINK_DYNAMIC_ID,
            "문장 ID 를 정적으로 정하지 못함");
    }

    /**
     * Built the same way as SqlBranchBinder.diag, with the same XML-origin location and tag list.
     */
    private static Diagnostic diag(Severity sev, ReasonCode code, String msg) {
        return new Diagnostic(sev, code, msg, new SourceLocation("", 0, 0, Origin.XML),
            "", List.of("R4-3"));
    }
}
