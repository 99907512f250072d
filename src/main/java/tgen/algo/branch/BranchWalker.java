/*
 * Walks a method body once, depth first, collecting branch points from every condition site while
 * also counting construct visits and opaque statements. walk creates a fresh State. walkBlock and
 * walkStmt then recurse through the statement tree, carrying a list of enclosing conditions that
 * grows on entry into if branches and after early-exit guards. Each condition site goes to
 * dispatch, which uses the first extractor that supports it, and ternaries are found by scanning
 * expressions bottom-up. With branch.expressionConditions on, each a && b or a || b outside a
 * condition position becomes a SHORT_CIRCUIT_EXPR site as well. Out-of-scope constructs are
 * reported to the context instead of producing branch points.
 */
package tgen.algo.branch;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.body.BinaryExpr;
import tgen.domain.body.BinaryOp;
import tgen.domain.body.BlockStmt;
import tgen.domain.body.ConditionalExpr;
import tgen.domain.body.ExprNode;
import tgen.domain.body.ExprStmt;
import tgen.domain.body.IfStmt;
import tgen.domain.body.LocalVarStmt;
import tgen.domain.body.LoopStmt;
import tgen.domain.body.MethodBody;
import tgen.domain.body.OpaqueStmt;
import tgen.domain.body.ReturnStmt;
import tgen.domain.body.StmtNode;
import tgen.domain.body.SwitchCase;
import tgen.domain.body.SwitchStmt;
import tgen.domain.body.ThrowStmt;
import tgen.domain.body.TryStmt;
import tgen.domain.body.UnaryExpr;
import tgen.domain.body.UnaryOp;
import tgen.domain.branch.BranchKind;
import tgen.domain.branch.BranchPoint;
import tgen.domain.branch.Condition;
import tgen.domain.branch.ConstructKind;
import tgen.domain.common.ReasonCodes;

/**
 * 1-pass BlockStmt walk 로 분기 후보 (BranchPoint) 와 코드 표면 통계 (direct visit) 를 동시에 수집.
 *
 * <p>동작:
 * <ol>
 *   <li>ConstructKind 카운트 (IF/SWITCH/TERNARY/LOOP/TRY_CATCH/ASSERT)</li>
 *   <li>각 condition site (IF/SWITCH/LOOP/TERNARY, 설정이 켜지면 조건 자리 밖 단락 식 SHORT_CIRCUIT_EXPR) 에 첫 번째로 지원하는 ConditionExtractor 를 적용 → BranchPoint 수집</li>
 *   <li>BranchKind SWITCH_CASE BranchPoint 수 카운트</li>
 *   <li>assert 는 OOS_ASSERT, return-guard 패턴은 이후 statement 의 enclosing 조건에 추가 (BranchPoint 비생성)</li>
 * </ol>
 */
public final class BranchWalker {

    /**
     * Result of one walk; directVisits keeps the order in which construct kinds were first seen,
     * and a kind never encountered has no entry rather than a zero.
     */
    public record WalkResult(List<BranchPoint> branches,
                             Map<ConstructKind, Integer> directVisits,
                             int opaqueStmtCount,
                             int switchCaseBranchPoints) { }

    private final List<ConditionExtractor> extractors;
    private final SwitchConditionExtractor switchExtractor;
    public BranchWalker(List<ConditionExtractor> extractors, SwitchConditionExtractor switchExtractor) {
        // Copied so later changes to the caller's list cannot alter dispatch order; List.copyOf
        // also rejects a null list or null elements.
        this.extractors = List.copyOf(extractors);
        if (switchExtractor == null) throw new IllegalArgumentException("switchExtractor 는 null 일 수 없다");
        this.switchExtractor = switchExtractor;
    }

    /**
     * Each call starts from an empty State and an empty enclosing list, so separate walks never
     * share results and one instance can serve many bodies.
     */
    public WalkResult walk(MethodBody body, ExtractionContext ctx) {
        if (body == null || ctx == null) throw new IllegalArgumentException("body·ctx 는 null 일 수 없다");
        State state = new State();
        walkBlock(body.root(), new ArrayList<>(), ctx, state);
        return new WalkResult(state.branches, state.visits, state.opaqueStmts, state.switchCasePoints);
    }

    // --- 내부 상태 -----------------------------------------------------------------

    private static final class State {
        /**
         * Mutable accumulator shared by every recursive call of one walk; branches keeps discovery
         * order, which push relies on when it reads its last element.
         */
        final List<BranchPoint>            branches = new ArrayList<>();
        final Map<ConstructKind, Integer>  visits = new LinkedHashMap<>();
        final Map<IfStmt, BranchPoint>     ifPoints = new IdentityHashMap<>();
        int                                opaqueStmts = 0;
        int                                switchCasePoints = 0;

        /**
         * merge starts a missing kind at 1 and otherwise adds 1.
         */
        void bump(ConstructKind kind) { visits.merge(kind, 1, Integer::sum); }
    }

    // --- BlockStmt walk ------------------------------------------------------------

    private void walkBlock(BlockStmt block, List<EnclosingCondition> enclosing,
                           ExtractionContext ctx, State state) {
        // Copied so guards added here stay local to this block and its later statements and never
        // leak into the caller's list.
        List<EnclosingCondition> running = new ArrayList<>(enclosing);
        for (StmtNode s : block.statements()) {
            walkStmt(s, running, ctx, state);
            // return-guard 패턴 → 이후 같은 블록 statement 의 enclosing 에 forced false 로 push
            Optional<EnclosingCondition> guard = guardFrom(s, ctx, state);
            // A guard is detected only after its own if has been walked, so it affects later
            // siblings but not the if itself; in "if (x == null) return; use(x);" the call sees x
            // == null forced false.
            guard.ifPresent(running::add);
        }
    }

    private void walkStmt(StmtNode s, List<EnclosingCondition> enclosing,
                          ExtractionContext ctx, State state) {
        if (s instanceof BlockStmt b) {
            walkBlock(b, enclosing, ctx, state);
        } else if (s instanceof IfStmt f) {
            state.bump(ConstructKind.IF);
            scanTernaries(f.condition(), enclosing, ctx, state);
            scanShortCircuits(f.condition(), true, enclosing, ctx, state);
            // Extraction runs before push so that, when it produced points, the last collected
            // branch point is this if's own and both branch stacks link to it.
            Condition cond = extractIf(f, enclosing, ctx, state);
            if (!state.branches.isEmpty()) state.ifPoints.put(f, state.branches.get(state.branches.size() - 1));
            List<EnclosingCondition> thenStack = push(enclosing, cond, true,  ctx, state);
            List<EnclosingCondition> elseStack = push(enclosing, cond, false, ctx, state);
            walkStmt(f.thenBranch(), thenStack, ctx, state);
            if (f.elseBranch().isPresent()) {
                // Built from the same outer base as the then stack, so the else branch sees the
                // condition only as false, never also as true.
                walkStmt(f.elseBranch().get(), elseStack, ctx, state);
            }
        } else if (s instanceof SwitchStmt sw) {
            state.bump(ConstructKind.SWITCH);
            scanTernaries(sw.selector(), enclosing, ctx, state);
            scanShortCircuits(sw.selector(), false, enclosing, ctx, state);
            ConditionSite site = new ConditionSite(
                    SiteKind.SWITCH, Optional.of(sw), sw.selector(), enclosing, sw.location());
            List<BranchPoint> pts = dispatch(site, ctx);
            state.branches.addAll(pts);
            // Only SWITCH_CASE points raise this count; other kinds returned for a switch still go
            // into branches.
            state.switchCasePoints += (int) pts.stream()
                    .filter(p -> p.kind() == BranchKind.SWITCH_CASE).count();
            // Case bodies share the switch's enclosing stack, and no per-case condition is pushed.
            for (SwitchCase c : sw.cases()) walkStmt(c.body(), enclosing, ctx, state);
        } else if (s instanceof LoopStmt lp) {
            state.bump(ConstructKind.LOOP);
            lp.condition().ifPresent(condExpr -> scanTernaries(condExpr, enclosing, ctx, state));
            lp.iterable().ifPresent(iterExpr  -> scanTernaries(iterExpr,  enclosing, ctx, state));
            lp.condition().ifPresent(condExpr -> scanShortCircuits(condExpr, true, enclosing, ctx, state));
            lp.iterable().ifPresent(iterExpr  -> scanShortCircuits(iterExpr, false, enclosing, ctx, state));
            // The iterable takes precedence over the condition as the dispatched subject;
            // ternaries in both were already scanned above.
            ExprNode subject = lp.iterable().orElse(lp.condition().orElse(null));
            if (subject != null) {
                ConditionSite site = new ConditionSite(
                        SiteKind.LOOP, Optional.of(lp), subject, enclosing, lp.location());
                state.branches.addAll(dispatch(site, ctx));
            } else {
                // 조건 자체가 없는 for(;;) → 일반 out-of-scope
                ctx.addOutOfScope(ReasonCodes.BR_OOS_LOOP_RUNTIME, lp.location());
            }
            // The body is walked with the outer stack even when a loop branch point exists, so no
            // loop condition is pushed for it.
            walkStmt(lp.body(), enclosing, ctx, state);
        } else if (s instanceof TryStmt t) {
            walkStmt(t.body(), enclosing, ctx, state);
            t.catches().forEach(cc -> {
                // catch block 마다 OOS_EXCEPTION_PATH 기록
                ctx.addOutOfScope(ReasonCodes.BR_OOS_EXCEPTION_PATH, t.location());
                // TRY_CATCH is counted once per catch clause, not once per try; a try without
                // catches is never counted.
                state.bump(ConstructKind.TRY_CATCH);
                walkStmt(cc.body(), enclosing, ctx, state);
            });
            t.finallyBlock().ifPresent(fb -> walkStmt(fb, enclosing, ctx, state));
            // Resources are walked last, after any finally block, each as a statement under the
            // same enclosing stack.
            t.resources().forEach(res -> walkStmt(res, enclosing, ctx, state));
        } else if (s instanceof ReturnStmt r) {
            r.value().ifPresent(v -> scanTernaries(v, enclosing, ctx, state));
            r.value().ifPresent(v -> scanShortCircuits(v, false, enclosing, ctx, state));
        } else if (s instanceof ThrowStmt th) {
            scanTernaries(th.exception(), enclosing, ctx, state);
            scanShortCircuits(th.exception(), false, enclosing, ctx, state);
        } else if (s instanceof LocalVarStmt lv) {
            lv.initializer().ifPresent(init -> scanTernaries(init, enclosing, ctx, state));
            lv.initializer().ifPresent(init -> scanShortCircuits(init, false, enclosing, ctx, state));
        } else if (s instanceof ExprStmt es) {
            scanTernaries(es.expression(), enclosing, ctx, state);
            scanShortCircuits(es.expression(), false, enclosing, ctx, state);
        } else if (s instanceof OpaqueStmt o) {
            state.opaqueStmts++;
            // Only opaque statements hinted as assert are reported; every other opaque statement
            // just raises opaqueStmts.
            if ("assert".equals(o.kindHint())) {
                ctx.addOutOfScope(ReasonCodes.BR_OOS_ASSERT, o.location());
                state.bump(ConstructKind.ASSERT);
            }
        }
    }

    // --- 분기 추출 / 디스패치 ------------------------------------------------------

    private Condition extractIf(IfStmt f, List<EnclosingCondition> enclosing,
                                ExtractionContext ctx, State state) {
        // Built with the outer enclosing stack, so the if's own condition is not part of its
        // context.
        ConditionSite site = new ConditionSite(
                SiteKind.IF, Optional.of(f), f.condition(), enclosing, f.location());
        List<BranchPoint> pts = dispatch(site, ctx);
        state.branches.addAll(pts);
        // 자식 walk 에 사용할 proposition 은 첫 BranchPoint 의 조건식, 없으면 정규화한 조건식
        return pts.isEmpty()
                ? ctx.normalizer().normalize(f.condition(), ctx.subjects(), ctx.normalizeContext())
                : pts.get(0).condition();
    }

    private void scanTernaries(ExprNode e, List<EnclosingCondition> enclosing,
                               ExtractionContext ctx, State state) {
        if (e == null) return;
        // Children are scanned before the node itself, so an inner ternary nested in an outer one
        // is counted and dispatched first.
        for (ExprNode child : Expressions.childrenOf(e)) scanTernaries(child, enclosing, ctx, state);
        if (e instanceof ConditionalExpr ce) {
            state.bump(ConstructKind.TERNARY);
            ConditionSite site = new ConditionSite(
                    SiteKind.TERNARY, Optional.empty(), ce.condition(), enclosing, ce.location());
            state.branches.addAll(dispatch(site, ctx));
        }
    }

    /**
     * {@code branch.expressionConditions} 가 켜져 있으면 조건 자리가 아닌 단락 식({@code a && b},
     * {@code a || b})마다 SHORT_CIRCUIT_EXPR 자리를 만든다. 가장 바깥 단락 식 하나가 한 분기 결정이고,
     * 그 피연산자 안(부정 포함)의 단락 식은 같은 결정의 일부다. 삼항의 조건은 삼항 자리가 맡는다.
     *
     * @param inCondition {@code e} 가 이미 조건 자리(또는 그 결정의 일부)인가
     */
    private void scanShortCircuits(ExprNode e, boolean inCondition, List<EnclosingCondition> enclosing,
                                   ExtractionContext ctx, State state) {
        if (e == null || !ctx.config().expressionConditions()) return;
        boolean logical = e instanceof BinaryExpr b && (b.op() == BinaryOp.AND || b.op() == BinaryOp.OR);
        if (logical && !inCondition) {
            ConditionSite site = new ConditionSite(
                    SiteKind.SHORT_CIRCUIT_EXPR, Optional.empty(), e, enclosing, e.location());
            state.branches.addAll(dispatch(site, ctx));
        }
        boolean not = e instanceof UnaryExpr u && u.op() == UnaryOp.NOT;
        for (ExprNode child : Expressions.childrenOf(e)) {
            boolean partOfDecision = logical || (inCondition && not)
                    || (e instanceof ConditionalExpr ce && child == ce.condition());
            scanShortCircuits(child, partOfDecision, enclosing, ctx, state);
        }
    }

    private List<BranchPoint> dispatch(ConditionSite site, ExtractionContext ctx) {
        // The first supporting extractor wins and later ones are never consulted, even when its
        // result is empty; no match yields an empty immutable list.
        for (ConditionExtractor ex : extractors) {
            if (ex.supports(site)) return ex.extract(site, ctx);
        }
        return List.of();
    }

    // --- enclosing stack push / return-guard ---------------------------------------

    private List<EnclosingCondition> push(List<EnclosingCondition> base, Condition cond,
                                          boolean truth, ExtractionContext ctx, State state) {
        List<EnclosingCondition> next = new ArrayList<>(base);
        // With no branch point collected yet there is no id to link, so the copy is returned
        // unchanged and the branch is walked without this condition.
        if (!state.branches.isEmpty()) {
            next.add(new EnclosingCondition(cond, truth, state.branches.get(state.branches.size() - 1).id()));
        }
        return next;
    }

    private Optional<EnclosingCondition> guardFrom(StmtNode s, ExtractionContext ctx, State state) {
        // Only an else-less if whose then branch ends in return or throw counts as a guard; it
        // records the normalized condition as false, linked to the id the if's own stacks link to.
        if (s instanceof IfStmt f && f.elseBranch().isEmpty() && exitsAlways(f.thenBranch())) {
            Condition cond = ctx.normalizer().normalize(f.condition(), ctx.subjects(), ctx.normalizeContext());
            BranchPoint own = state.ifPoints.get(f);
            if (own != null) {
                return Optional.of(new EnclosingCondition(cond, false,
                        own.id()));
            }
        }
        return Optional.empty();
    }

    /**
     * Only the final statement is checked, so a block ending in return qualifies, while one ending
     * in an if that returns does not.
     */
    private boolean exitsAlways(StmtNode then) {
        StmtNode last = then;
        if (then instanceof BlockStmt b) {
            // An empty block never exits, so "if (c) {}" is not a guard.
            if (b.statements().isEmpty()) return false;
            last = b.statements().get(b.statements().size() - 1);
        }
        return last instanceof ReturnStmt || last instanceof ThrowStmt;
    }
}
