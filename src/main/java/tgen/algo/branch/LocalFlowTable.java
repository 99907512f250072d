/*
 * Builds, in one pass over a method body, a count of assignments for each local and parameter, the
 * declared initializer of each local, and the set of locals assigned inside a loop, if, switch
 * case, try body, catch or conditional arm. The static of builds the table once, and
 * InputPathTracer queries it read-only afterward. The queries decide whether a local may be
 * replaced by its initializer and whether a parameter still holds its entry value. Only the
 * statement kinds handled in scanStmt are visited; scanExpr walks every child expression that
 * Expressions.childrenOf lists, and ++ or -- on a name counts as an assignment.
 */
package tgen.algo.branch;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import tgen.domain.body.AssignExpr;
import tgen.domain.body.BlockStmt;
import tgen.domain.body.ConditionalExpr;
import tgen.domain.body.ExprNode;
import tgen.domain.body.ExprStmt;
import tgen.domain.body.IfStmt;
import tgen.domain.body.LocalVarStmt;
import tgen.domain.body.LoopStmt;
import tgen.domain.body.MethodBody;
import tgen.domain.body.NameBinding;
import tgen.domain.body.NameExpr;
import tgen.domain.body.ReturnStmt;
import tgen.domain.body.StmtNode;
import tgen.domain.body.SwitchStmt;
import tgen.domain.body.ThrowStmt;
import tgen.domain.body.TryStmt;
import tgen.domain.body.UnaryExpr;
import tgen.domain.body.UnaryOp;

/**
 * 같은 메서드 본문에서 지역변수·파라미터가 조건식까지 어떻게 전달됐는지 기록하는 표
 * (R4-1 정규화기의 입력 정보).
 *
 * 별칭(초기화로 걸린 경로를 물려받는 것)을 따라가려면 두 가지가 필요하다:
 *
 *  1. 초기화식 — 지역변수를 선언할 때 붙은 식을 기록한다:
 *     {@code int id = req.getId();} → localId → {@code req.getId()} 식.
 *     식별자가 한 번만 대입됐을 때만 별칭 확장을 한다(다시 대입되면 초기화식이
 *     거짓이 되므로).
 *
 *  2. 대입 횟수 — 식별자별로 대입(선언 초기화 포함)이 몇 번 일어났는지 센다.
 *     0회 = 초기화 없음, 1회 = 별칭 후보, 2회 이상 = UNSUPPORTED
 *     (BR_LOCAL_REASSIGNED).
 *
 * 대입이 루프나 분기 안에서 일어나면 "한 번만 대입"이라는 전제가 거짓이 된다 →
 * 그런 식별자는 별칭 확장을 하지 않는다.
 */
public final class LocalFlowTable {

    /** 지역변수 id → 초기화식(선언에 붙은 것). */
    private final Map<Integer, ExprNode> localInitializer = new HashMap<>();
    /** 지역변수 id → 대입 횟수(선언 초기화 포함). */
    private final Map<Integer, Integer> localAssignCount = new HashMap<>();
    /** 루프/분기 안에서 대입된 지역 id(그런 식별자는 별칭이 안전하지 않음). */
    private final Set<Integer> localAssignedInLoopOrBranch = new HashSet<>();
    /** 파라미터 index → 재대입 횟수. */
    private final Map<Integer, Integer> paramAssignCount = new HashMap<>();

    private LocalFlowTable() {}

    /** 메서드 본문 하나를 통째로 훑어 표를 만든다. */
    public static LocalFlowTable of(MethodBody body) {
        if (body == null) throw new IllegalArgumentException("body 는 null 일 수 없다");
        LocalFlowTable t = new LocalFlowTable();
        // The root is scanned with the flag off. The flag turns on only when the scan enters a
        // nested branch or loop body.
        t.scanStmt(body.root(), false);
        return t;
    }

    /** 이 지역변수의 별칭으로 따라갈 수 있는 초기화식을 돌려준다(단일 대입 + 분기/루프 밖). */
    public Optional<ExprNode> aliasInitializer(int localId) {
        // Example: `int x = a;` inside an if branch has a count of 1 but is still refused.
        if (localAssignedInLoopOrBranch.contains(localId)) return Optional.empty();
        // Example: `int x = a; x = b;` gives a count of 2, so no initializer is returned.
        if (localAssignCount.getOrDefault(localId, 0) != 1) return Optional.empty();
        // A local declared without an initializer and then assigned once has a count of 1 but no
        // recorded initializer, so this returns empty.
        return Optional.ofNullable(localInitializer.get(localId));
    }

    /** 이 지역변수가 대입된 횟수 — 2 이상이면 별칭으로 따라갈 수 없다. */
    public int localAssignmentCount(int localId) {
        return localAssignCount.getOrDefault(localId, 0);
    }

    /** 이 파라미터가 함수 안에서 다시 대입됐는지 — 그러면 진입 시 입력값이 더는 아니다. */
    public boolean paramReassigned(int index) {
        // A parameter's binding on method entry is not counted; only explicit assignment
        // expressions are.
        return paramAssignCount.getOrDefault(index, 0) > 0;
    }

    private void scanStmt(StmtNode s, boolean inLoopOrBranch) {
        if (s instanceof BlockStmt b) {
            for (StmtNode c : b.statements()) scanStmt(c, inLoopOrBranch);
        } else if (s instanceof LocalVarStmt lv) {
            int id = lv.variable().id();
            // A declaration without an initializer is neither recorded nor counted.
            lv.initializer().ifPresent(init -> {
                localInitializer.put(id, init);
                bumpLocal(id, inLoopOrBranch);
                // The initializer is scanned as well, so in `int a = b = p;` the assignment to b
                // is also counted.
                scanExpr(init, inLoopOrBranch);
            });
        } else if (s instanceof ExprStmt es) {
            scanExpr(es.expression(), inLoopOrBranch);
        } else if (s instanceof IfStmt i) {
            // The if condition keeps the caller's flag; only the then and else statements are
            // marked as in-branch.
            scanExpr(i.condition(), inLoopOrBranch);
            scanStmt(i.thenBranch(), true);
            i.elseBranch().ifPresent(e -> scanStmt(e, true));
        } else if (s instanceof LoopStmt l) {
            l.condition().ifPresent(c -> scanExpr(c, inLoopOrBranch));
            l.iterable().ifPresent(it -> scanExpr(it, inLoopOrBranch));
            scanStmt(l.body(), true);
        } else if (s instanceof SwitchStmt sw) {
            scanExpr(sw.selector(), inLoopOrBranch);
            sw.cases().forEach(c -> scanStmt(c.body(), true));
        } else if (s instanceof TryStmt t) {
            // The try body and the catch bodies are marked as in-branch. The finally block and the
            // resources keep the caller's flag.
            scanStmt(t.body(), true);
            t.catches().forEach(c -> scanStmt(c.body(), true));
            t.finallyBlock().ifPresent(f -> scanStmt(f, inLoopOrBranch));
            t.resources().forEach(r -> scanStmt(r, inLoopOrBranch));
        } else if (s instanceof ReturnStmt r) {
            r.value().ifPresent(v -> scanExpr(v, inLoopOrBranch));
        } else if (s instanceof ThrowStmt th) {
            scanExpr(th.exception(), inLoopOrBranch);
        }
        // 그 외 문은 훑지 않는다.
    }

    private void scanExpr(ExprNode e, boolean inLoopOrBranch) {
        if (e instanceof AssignExpr a) {
            // Only simple-name targets are counted; any other kind of target is not counted,
            // though its value is still scanned.
            if (a.target() instanceof NameExpr n) bumpName(n, inLoopOrBranch);
            // The assigned value is scanned too, so each link in `a = b = c` is counted.
            scanExpr(a.value(), inLoopOrBranch);
        } else if (e instanceof UnaryExpr u && u.op().compareTo(UnaryOp.PRE_INCREMENT) >= 0
                && u.operand() instanceof NameExpr n) {
            // ++ and -- on a simple name count as an assignment to it.
            bumpName(n, inLoopOrBranch);
        } else if (e instanceof ConditionalExpr cond) {
            scanExpr(cond.condition(), inLoopOrBranch);
            // Both arms of a ?: are treated as branches, but its condition is not.
            scanExpr(cond.whenTrue(), true);
            scanExpr(cond.whenFalse(), true);
        } else {
            // 그 외 식은 자식 식을 훑는다: 비교나 호출 인자 안의 대입도 센다.
            for (ExprNode c : Expressions.childrenOf(e)) scanExpr(c, inLoopOrBranch);
        }
    }

    private void bumpName(NameExpr n, boolean inLoopOrBranch) {
        if (n.binding() instanceof NameBinding.Local l) bumpLocal(l.id(), inLoopOrBranch);
        else if (n.binding() instanceof NameBinding.Param p)
            paramAssignCount.merge(p.index(), 1, Integer::sum);
    }

    private void bumpLocal(int id, boolean inLoopOrBranch) {
        // The first assignment stores a count of 1, and each later assignment adds 1.
        localAssignCount.merge(id, 1, Integer::sum);
        if (inLoopOrBranch) localAssignedInLoopOrBranch.add(id);
    }
}
