/*
 * Scans a method body for calls whose name matches a known iBATIS or MyBatis API method and
 * resolves the first argument to a constant statement id. Each match is recorded as a
 * StatementCall with traced parameter bindings. collectCalls and collectCallsInExpr walk the body
 * iteratively, while exprsOf, childStmts and childExprs decide which nodes are entered. Ids that
 * can't be resolved statically, or that aren't in the index, end up as INFO diagnostics instead of
 * calls. The overall result is partial when the lookup for some kept call was not Ok.
 */
package tgen.algo.sqlmap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import tgen.domain.body.ArrayAccessExpr;
import tgen.domain.body.ArrayInitExpr;
import tgen.domain.body.AssignExpr;
import tgen.domain.body.BinaryExpr;
import tgen.domain.body.BinaryOp;
import tgen.domain.body.BlockStmt;
import tgen.domain.body.CastExpr;
import tgen.domain.body.CatchClause;
import tgen.domain.body.ConditionalExpr;
import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.body.ExprStmt;
import tgen.domain.body.FieldAccessExpr;
import tgen.domain.body.IfStmt;
import tgen.domain.body.InstanceOfExpr;
import tgen.domain.body.LiteralExpr;
import tgen.domain.body.LocalVarStmt;
import tgen.domain.body.LoopStmt;
import tgen.domain.body.MethodBody;
import tgen.domain.body.MethodCallExpr;
import tgen.domain.body.NewExpr;
import tgen.domain.body.ReturnStmt;
import tgen.domain.body.StmtNode;
import tgen.domain.body.SwitchCase;
import tgen.domain.body.SwitchStmt;
import tgen.domain.body.ThrowStmt;
import tgen.domain.body.TryStmt;
import tgen.domain.body.UnaryExpr;
import tgen.domain.branch.Confidence;
import tgen.domain.code.MethodModel;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.sqlmap.ParameterBinding;
import tgen.domain.sqlmap.StatementCall;
import tgen.domain.sqlmap.StatementId;

/** 메서드 본문의 SQL 맵 API 호출을 찾아 문장 ID 를 정하고({@link StatementIndex#lookup}), 매개변수
 *  인자를 {@link ParameterTracer}로 거슬러 가 {@link StatementCall}로 적는다. ID 를 정하지 못했거나
 *  색인에 없는 호출은 진단으로 남긴다. */
public final class StatementCallRecognizer {

    /** 인식하는 iBATIS·MyBatis API 메서드 이름. */
    private static final Set<String> API_METHODS = Set.of(
            "queryForObject", "queryForList", "queryForMap", "queryForPaginatedList",
            "queryWithRowHandler", "insert", "update", "delete", "executeUpdate",
            "executeQueryForObject", "executeQueryForList", "executeQueryForPaginatedList",
            "executeQueryForMap", "executeQueryWithRowHandler",
            "selectOne", "selectList", "selectMap", "selectCursor", "select");

    /** ID 인자 위치 — 첫 인자. */
    private static final int ID_ARG = 0;
    /** 매개변수 인자 위치 — 둘째 인자, 있으면 추적. */
    private static final int PARAM_ARG = 1;

    /**
     * Parameter tracing is delegated to this tracer. The no-arg constructor builds a default one.
     */
    private final ParameterTracer tracer;

    public StatementCallRecognizer() { this(new ParameterTracer()); }

    public StatementCallRecognizer(ParameterTracer tracer) {
        if (tracer == null) throw new IllegalArgumentException("tracer \ub294 null \uc77c \uc218 \uc5c6\ub2e4");
        this.tracer = tracer;
    }

    /** 인식 결과 — 정한 문장 호출들 + 인식하지 못한 후보의 진단. */
    public record Recognition(Analyzed<List<StatementCall>> calls, List<Diagnostic> unrecognized) {
        /**
         * A null calls value becomes an empty complete result and a null diagnostics list becomes
         * an empty list. List.copyOf also makes the diagnostics immutable and rejects null
         * elements.
         */
        public Recognition { calls = calls == null ? Analyzed.complete(List.of()) : calls;
            unrecognized = unrecognized == null ? List.of() : List.copyOf(unrecognized); }
    }

    /** 한 메서드 본문의 API 호출을 정해 문장 호출 + 매개변수 바인딩으로 적는다. */
    public Recognition recognize(MethodModel method, MethodBody body, StatementIndex index) {
        if (method == null || body == null || index == null) {
            throw new IllegalArgumentException("method\u00b7body\u00b7index \ub294 null \uc77c \uc218 \uc5c6\ub2e4");
        }
        List<MethodCallExpr> calls = new ArrayList<>();
        // All calls are gathered first, in the stack order of collectCalls, so the recognized and
        // unrecognized lists follow that order rather than source order.
        collectCalls(body.root(), calls);
        List<StatementCall> recognized = new ArrayList<>();
        List<Diagnostic> unrecognized = new ArrayList<>();
        boolean anyUnresolvedStatement = false;
        for (MethodCallExpr mce : calls) {
            // Matching is by method name only, whatever the call target, so any call named insert
            // or select qualifies. Calls without arguments are skipped because the id is taken
            // from the first argument.
            if (!API_METHODS.contains(mce.name()) || mce.arguments().size() <= ID_ARG) continue;
            Outcome<String> idStr = resolveIdString(mce.arguments().get(ID_ARG));
            // A non-Ok id goes to the else branch, which logs a fresh unrecognized diagnostic; the
            // reason built by resolveIdString is not kept.
            if (idStr instanceof Outcome.Ok<String> okId) {
                Outcome<StatementId> stmt = index.lookup(okId.value());
                // Only NotFound drops the call. Any other lookup outcome is kept as a call below,
                // but it flags the overall result as partial.
                if (stmt instanceof Outcome.NotFound) {
                    unrecognized.add(diag(Severity.INFO, ReasonCodes.LINK_UNRECOGNIZED_CALL,
                            "\ubb38\uc7a5 \uc0c9\uc778\uc5d0 \uc5c6\ub294 ID \ub85c \ud638\ucd9c: " + mce.name()
                            + "(\"" + okId.value() + "\")", mce.location()));
                    continue;
                }
                // The tracer is always asked for the second argument, even when the call has only
                // one; in that case paramArg stays empty.
                Outcome<List<ParameterBinding>> bindings = tracer.trace(method, mce, PARAM_ARG);
                Optional<ExprNode> paramArg = mce.arguments().size() > PARAM_ARG
                        ? Optional.of(mce.arguments().get(PARAM_ARG)) : Optional.empty();
                // Every recognized call gets LOW confidence and keeps the raw lookup outcome, so a
                // non-Ok statement stays visible on the call itself.
                recognized.add(new StatementCall(method.ref(), mce.location(), "sqlclient?",
                        stmt, paramArg, bindings, List.of(), Confidence.LOW, Optional.empty()));
                if (!(stmt instanceof Outcome.Ok)) anyUnresolvedStatement = true;
            } else {
                unrecognized.add(diag(Severity.INFO, ReasonCodes.LINK_UNRECOGNIZED_CALL,
                        "ID \ub97c \uc815\uc801\uc73c\ub85c \uc815\ud558\uc9c0 \ubabb\ud55c \ubb38\uc7a5 \ud638\ucd9c \ud6c4\ubcf4: "
                        + mce.name() + "(\u2026)", mce.location()));
            }
        }
        Analyzed<List<StatementCall>> result;
        // Example: one call with an Ok lookup and one with a non-Ok lookup give a partial result
        // holding both calls plus one WARN at the method location. With no recognized calls, the
        // result is complete and empty even if diagnostics were logged.
        if (recognized.isEmpty()) {
            result = Analyzed.complete(List.of());
        } else if (anyUnresolvedStatement) {
            result = Analyzed.partial(List.copyOf(recognized), List.of(diag(Severity.WARN,
                    ReasonCodes.LINK_STATEMENT_UNKNOWN,
                    "\uc77c\ubd80 \ubb38\uc7a5 ID \ub97c \ud655\uc815\ud558\uc9c0 \ubabb\ud568", method.location())));
        } else {
            result = Analyzed.complete(List.copyOf(recognized));
        }
        return new Recognition(result, unrecognized);
    }

    /** ID 인자 → 상수 문자열(문자열 리터럴과 그 + 연결만 푼다); 못 정하면 DYNAMIC_ID 미해소. */
    private static Outcome<String> resolveIdString(ExprNode arg) {
        // Only string literals and '+' chains of them resolve, so "ns." + "find" becomes
        // "ns.find". A constant field, a method call or a mixed concatenation falls through to
        // Unresolved.
        if (arg instanceof LiteralExpr lit && lit.value() instanceof ConstantValue.StringConst sc) {
            return new Outcome.Ok<>(sc.value());
        }
        // Both sides are resolved recursively, so nested chains such as ("a" + "b") + "c" work. If
        // either side fails, the whole expression is unresolved.
        if (arg instanceof BinaryExpr be && be.op() == BinaryOp.ADD) {
            Outcome<String> left = resolveIdString(be.left());
            Outcome<String> right = resolveIdString(be.right());
            if (left instanceof Outcome.Ok<String> okLeft && right instanceof Outcome.Ok<String> okRight) {
                return new Outcome.Ok<>(okLeft.value() + okRight.value());
            }
        }
        return new Outcome.Unresolved<>(diag(Severity.INFO, ReasonCodes.LINK_DYNAMIC_ID,
                "\ubb38\uc7a5 ID \ub97c \uc815\uc801\uc73c\ub85c \uc811\uc9c0 \ubabb\ud568",
                new SourceLocation("", 0, 0, Origin.SOURCE)), List.of());
    }

    /** 본문 트리에서 메서드 호출 식을 모은다 — 재귀 없이 명시 스택으로 순회한다. */
    private static void collectCalls(StmtNode root, List<MethodCallExpr> out) {
        // Statements are visited depth-first with an explicit LIFO stack, so deep nesting cannot
        // overflow the call stack. Children are pushed in order and therefore popped in reverse.
        Deque<StmtNode> stmts = new ArrayDeque<>();
        stmts.push(root);
        while (!stmts.isEmpty()) {
            StmtNode s = stmts.pop();
            // A statement's own expressions are scanned before its children are pushed, so its
            // calls come before those of its nested statements.
            for (ExprNode e : exprsOf(s)) collectCallsInExpr(e, out);
            for (StmtNode child : childStmts(s)) stmts.push(child);
        }
    }

    private static void collectCallsInExpr(ExprNode e, List<MethodCallExpr> out) {
        Deque<ExprNode> exprs = new ArrayDeque<>();
        exprs.push(e);
        while (!exprs.isEmpty()) {
            ExprNode cur = exprs.pop();
            // The call itself is recorded before its target and arguments are explored. A call
            // nested inside another API call's arguments is therefore also collected and checked
            // on its own.
            if (cur instanceof MethodCallExpr m) out.add(m);
            for (ExprNode child : childExprs(cur)) exprs.push(child);
        }
    }

    /**
     * Statement kinds not listed here contribute no expressions. For a loop, both the condition
     * and the iterable are scanned when present.
     */
    private static List<ExprNode> exprsOf(StmtNode s) {
        List<ExprNode> out = new ArrayList<>();
        if (s instanceof ExprStmt es) out.add(es.expression());
        else if (s instanceof IfStmt is) out.add(is.condition());
        else if (s instanceof LoopStmt ls) { ls.condition().ifPresent(out::add); ls.iterable().ifPresent(out::add); }
        else if (s instanceof SwitchStmt ss) out.add(ss.selector());
        else if (s instanceof ReturnStmt rs) rs.value().ifPresent(out::add);
        else if (s instanceof ThrowStmt ts) out.add(ts.exception());
        else if (s instanceof LocalVarStmt lv) lv.initializer().ifPresent(out::add);
        return out;
    }

    private static List<StmtNode> childStmts(StmtNode s) {
        List<StmtNode> out = new ArrayList<>();
        // Try resources are walked as statements after the body, catches and finally block.
        // Statement kinds not listed have no children.
        if (s instanceof BlockStmt b) out.addAll(b.statements());
        else if (s instanceof IfStmt is) { out.add(is.thenBranch()); is.elseBranch().ifPresent(out::add); }
        else if (s instanceof LoopStmt ls) out.add(ls.body());
        else if (s instanceof SwitchStmt ss) for (SwitchCase c : ss.cases()) out.add(c.body());
        else if (s instanceof TryStmt ts) {
            out.add(ts.body()); for (CatchClause cc : ts.catches()) out.add(cc.body());
            ts.finallyBlock().ifPresent(out::add); out.addAll(ts.resources()); }
        return out;
    }

    private static List<ExprNode> childExprs(ExprNode e) {
        List<ExprNode> out = new ArrayList<>();
        // Expression kinds not listed, such as literals, are leaves. A call's target is pushed
        // before its arguments, so it is popped after them.
        if (e instanceof BinaryExpr b) { out.add(b.left()); out.add(b.right()); }
        else if (e instanceof UnaryExpr u) out.add(u.operand());
        else if (e instanceof ConditionalExpr c) { out.add(c.condition()); out.add(c.whenTrue()); out.add(c.whenFalse()); }
        else if (e instanceof MethodCallExpr m) { m.target().ifPresent(out::add); out.addAll(m.arguments()); }
        else if (e instanceof FieldAccessExpr f) out.add(f.target());
        else if (e instanceof InstanceOfExpr io) out.add(io.operand());
        else if (e instanceof AssignExpr a) { out.add(a.target()); out.add(a.value()); }
        else if (e instanceof CastExpr ca) out.add(ca.operand());
        else if (e instanceof NewExpr n) out.addAll(n.arguments());
        else if (e instanceof ArrayAccessExpr aa) { out.add(aa.array()); out.add(aa.index()); }
        else if (e instanceof ArrayInitExpr ai) out.addAll(ai.elements());
        return out;
    }

    private static Diagnostic diag(Severity sev, ReasonCode code, String msg, SourceLocation loc) {
        // A null location falls back to a fixed SOURCE location, and the diagnostic's file field
        // is taken from whichever location is used.
        SourceLocation l = loc != null ? loc : new SourceLocation("", 0, 0, Origin.SOURCE);
        return new Diagnostic(sev, code, msg, l, l.file(), List.of("R4-3"));
    }
}
