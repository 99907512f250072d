/*
 * Lowers one parsed method body into the structured body tree in a single recursive walk. lower
 * builds a one-shot instance, lowerStmt and lowerExpr dispatch on node type and recurse into
 * children, and the result is wrapped in a MethodBody together with every declared local. The walk
 * shares mutable state across calls: a sequence counter that numbers statements and expressions in
 * one series, a stack of block scopes that maps names to local ids so each name can be bound, and
 * a list of gap diagnostics with a partial flag. Types come only from written type text or from
 * literal and operator kinds. Nothing is resolved against symbols.
 */
package tgen.infra.source;

import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.ArrayAccessExpr;
import com.github.javaparser.ast.expr.ArrayCreationExpr;
import com.github.javaparser.ast.expr.ArrayInitializerExpr;
import com.github.javaparser.ast.expr.AssignExpr;
import com.github.javaparser.ast.expr.BinaryExpr;
import com.github.javaparser.ast.expr.BooleanLiteralExpr;
import com.github.javaparser.ast.expr.CastExpr;
import com.github.javaparser.ast.expr.CharLiteralExpr;
import com.github.javaparser.ast.expr.ConditionalExpr;
import com.github.javaparser.ast.expr.DoubleLiteralExpr;
import com.github.javaparser.ast.expr.EnclosedExpr;
import com.github.javaparser.ast.expr.FieldAccessExpr;
import com.github.javaparser.ast.expr.InstanceOfExpr;
import com.github.javaparser.ast.expr.IntegerLiteralExpr;
import com.github.javaparser.ast.expr.LambdaExpr;
import com.github.javaparser.ast.expr.LongLiteralExpr;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.github.javaparser.ast.expr.NullLiteralExpr;
import com.github.javaparser.ast.expr.ObjectCreationExpr;
import com.github.javaparser.ast.expr.StringLiteralExpr;
import com.github.javaparser.ast.expr.UnaryExpr;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.stmt.AssertStmt;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.stmt.BreakStmt;
import com.github.javaparser.ast.stmt.ContinueStmt;
import com.github.javaparser.ast.stmt.DoStmt;
import com.github.javaparser.ast.stmt.ExpressionStmt;
import com.github.javaparser.ast.stmt.ForEachStmt;
import com.github.javaparser.ast.stmt.ForStmt;
import com.github.javaparser.ast.stmt.IfStmt;
import com.github.javaparser.ast.stmt.LabeledStmt;
import com.github.javaparser.ast.stmt.ReturnStmt;
import com.github.javaparser.ast.stmt.SwitchEntry;
import com.github.javaparser.ast.stmt.SwitchStmt;
import com.github.javaparser.ast.stmt.SynchronizedStmt;
import com.github.javaparser.ast.stmt.ThrowStmt;
import com.github.javaparser.ast.stmt.TryStmt;
import com.github.javaparser.ast.stmt.WhileStmt;
import com.github.javaparser.ast.stmt.YieldStmt;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.body.ArrayInitExpr;
import tgen.domain.body.AssignOp;
import tgen.domain.body.BinaryOp;
import tgen.domain.body.CaseLabel;
import tgen.domain.body.CatchClause;
import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.body.ExprStmt;
import tgen.domain.body.LiteralExpr;
import tgen.domain.body.LocalVar;
import tgen.domain.body.LocalVarStmt;
import tgen.domain.body.LoopKind;
import tgen.domain.body.LoopStmt;
import tgen.domain.body.MethodBody;
import tgen.domain.body.NameBinding;
import tgen.domain.body.NewExpr;
import tgen.domain.body.OpaqueExpr;
import tgen.domain.body.OpaqueStmt;
import tgen.domain.body.StmtNode;
import tgen.domain.body.SwitchCase;
import tgen.domain.body.UnaryOp;
import tgen.domain.branch.RawConstructCount;
import tgen.domain.code.ArrayTypeRef;
import tgen.domain.code.PrimitiveKind;
import tgen.domain.code.PrimitiveTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.code.UnresolvedTypeRef;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;

/**
 * JavaParser AST({@link BlockStmt}) → {@code tgen.domain.body.BlockStmt} 구조화 트리로 낮춘다.
 * <strong>지원 범위 밖 문/식은 누락하지 않고 {@code OpaqueStmt}/{@code OpaqueExpr}(사유 {@code Diagnostic} + 원문
 * 부착)로 보존</strong>하며, 그 메서드 본문을 {@code PARTIAL}로 표시한다.
 *
 * <p>컴파일러 바인딩이 없으므로 표현식 정적 타입은 리터럴과 불리언 결과 연산을 빼고 {@code Unresolved}로 표기한다.
 */
final class IrLowering {

    /**
     * Source file name stamped on every SourceLocation and, through diag, on every Diagnostic.
     */
    private final String file;
    private final tgen.domain.common.MethodRef ref;

    /**
     * A parent takes its number before lowering its children, so it always numbers below all of
     * its descendants.
     */
    private int seq = 0;              // 문/식 합산 일련번호
    /**
     * Ids only grow, so locals in sibling or nested scopes never share an id even when they share
     * a name.
     */
    private int nextLocalId = 0;      // 이 메서드 안에서 부여할 로컬 id
    /**
     * ArrayDeque push adds at the head and binding iterates from the head, so the innermost scope
     * is searched first and an inner declaration shadows an outer one of the same name.
     */
    private final Deque<Map<String, Integer>> localScopes = new ArrayDeque<>(); // 블록 유효범위 스택
    private final Map<String, Integer> params = new HashMap<>();   // 파라미터 이름 → 위치
    /**
     * Every local declared anywhere in the body, in declaration order, including for-init and
     * for-each variables. A local's id equals its index here because declareLocal is the only
     * place that both assigns ids and appends.
     */
    private final List<LocalVar> locals = new ArrayList<>();
    /**
     * Each gap diagnostic is also attached to its opaque node; this list gathers them for the
     * MethodBody.
     */
    private final List<Diagnostic> gaps = new ArrayList<>();
    /**
     * Set only where an opaque node is produced; unresolved types and unresolved calls never set
     * it.
     */
    private boolean partial = false;

    private IrLowering(String file, tgen.domain.common.MethodRef ref, List<String> paramNames) {
        this.file = file;
        this.ref = ref;
        // Maps a parameter name to its zero-based position; if a name repeats, the later position
        // overwrites the earlier one.
        for (int i = 0; i < paramNames.size(); i++) params.put(paramNames.get(i), i);
    }

    /**
     * 본문 블록을 IR 트리로 낮춘다. 본문이 없으면({@code null}) 빈 블록을 만든다. {@code census}는 그대로
     * {@code MethodBody}에 담긴다.
     */
    static MethodBody lower(BlockStmt body, tgen.domain.common.MethodRef ref, List<String> paramNames,
                            Optional<RawConstructCount> census, String file) {
        // Each call builds a fresh instance, so seq and local ids restart at 0 for every method.
        IrLowering l = new IrLowering(file, ref, paramNames);
        // Outer scope around the body; lowerBlock pushes its own scope on top, so top-level locals
        // land in the block's scope, and this one stays empty until the pop below.
        l.localScopes.push(new HashMap<>());                 // 본문 유효범위
        tgen.domain.body.BlockStmt root = body != null ? l.lowerBlock(body)
                : new tgen.domain.body.BlockStmt(l.seq++, l.loc(0, 0), List.of());
        l.localScopes.pop();
        Analyzed.Completeness completeness = l.partial
                ? Analyzed.Completeness.PARTIAL : Analyzed.Completeness.COMPLETE;
        // Every gaps.add follows partial = true, so gaps is non-empty only when partial is set,
        // and this branch only replaces an empty list.
        List<Diagnostic> g = l.partial ? l.gaps : List.of();
        // List.copyOf gives an unmodifiable copy, so the result does not share the builder's
        // mutable locals list; census passes through unchanged.
        return new MethodBody(ref, root, List.copyOf(l.locals), List.of(), completeness, g, census);
    }

    // ---------- 문 ----------

    private tgen.domain.body.BlockStmt lowerBlock(BlockStmt b) {
        // Number taken before the statements, so the block precedes its contents in seq order.
        int s = seq++;
        // Locals declared in this block are visible until its end; popping drops them so later
        // sibling blocks can reuse a name with a new id.
        localScopes.push(new HashMap<>());
        List<StmtNode> out = new ArrayList<>();
        for (com.github.javaparser.ast.stmt.Statement st : b.getStatements()) {
            out.add(lowerStmt(st));
        }
        localScopes.pop();
        return new tgen.domain.body.BlockStmt(s, loc(b), out);
    }

    private StmtNode lowerStmt(com.github.javaparser.ast.stmt.Statement st) {
        if (st instanceof BlockStmt b) {
            return lowerBlock(b);                                   // 중첩 블록은 그대로 BlockStmt 노드화
        }
        // Lowering order is node number, condition, then-branch, then the optional else-branch,
        // which stays empty when absent.
        if (st instanceof IfStmt f) {
            int s = seq++;
            ExprNode cond = lowerExpr(f.getCondition());            // 조건식
            StmtNode then = lowerStmt(f.getThenStmt());
            Optional<StmtNode> els = f.getElseStmt().map(this::lowerStmt);
            return new tgen.domain.body.IfStmt(s, loc(f), cond, then, els);
        }
        if (st instanceof SwitchStmt sw) {
            int s = seq++;
            ExprNode sel = lowerExpr(sw.getSelector());
            // Marked as arrow form when at least one entry has type EXPRESSION, BLOCK or
            // THROWS_STATEMENT, e.g. case 1 -> f(); classic colon entries are not counted.
            boolean arrow = sw.getEntries().stream().anyMatch(
                    en -> en.getType() == SwitchEntry.Type.EXPRESSION || en.getType() == SwitchEntry.Type.BLOCK
                            || en.getType() == SwitchEntry.Type.THROWS_STATEMENT);
            List<SwitchCase> cases = new ArrayList<>();
            for (SwitchEntry e : sw.getEntries()) cases.add(lowerSwitchEntry(e));
            return new tgen.domain.body.SwitchStmt(s, loc(sw), sel, cases, arrow);
        }
        if (st instanceof ForStmt fr) {
            int s = seq++;
            localScopes.push(new HashMap<>());                      // init 변수 유효범위
            // Init variables are declared before the condition and body are lowered, so references
            // in both bind to them.
            fr.getInitialization().forEach(this::declareFromInit);
            Optional<ExprNode> cond = fr.getCompare().map(this::lowerExpr);
            StmtNode body = lowerStmt(fr.getBody());
            localScopes.pop();
            // A classic for carries no iterable or loop variable; its init declarations appear
            // only through locals and name bindings.
            return new LoopStmt(s, loc(fr), LoopKind.FOR, cond, Optional.empty(), Optional.empty(), body);
        }
        if (st instanceof ForEachStmt fe) {
            int s = seq++;
            // Fresh scope so the loop variable is visible only in the body; the iterable is
            // lowered before the variable is declared, so a same-named reference inside the
            // iterable binds outward.
            localScopes.push(new HashMap<>());
            ExprNode iterable = lowerExpr(fe.getIterable());
            // A for-each declares exactly one variable, so index 0 is always that variable.
            LocalVar var = declareLocal(fe.getVariable().getVariable(0));
            StmtNode body = lowerStmt(fe.getBody());
            localScopes.pop();
            return new LoopStmt(s, loc(fe), LoopKind.FOREACH, Optional.empty(), Optional.of(iterable),
                    Optional.of(var), body);
        }
        if (st instanceof WhileStmt w) {
            int s = seq++;
            ExprNode cond = lowerExpr(w.getCondition());
            StmtNode body = lowerStmt(w.getBody());
            return new LoopStmt(s, loc(w), LoopKind.WHILE, Optional.of(cond), Optional.empty(), Optional.empty(), body);
        }
        // The condition is lowered before the body, so seq numbers follow that order rather than
        // execution order.
        if (st instanceof DoStmt d) {
            int s = seq++;
            ExprNode cond = lowerExpr(d.getCondition());
            StmtNode body = lowerStmt(d.getBody());
            return new LoopStmt(s, loc(d), LoopKind.DO_WHILE, Optional.of(cond), Optional.empty(), Optional.empty(), body);
        }
        if (st instanceof TryStmt t) {
            int s = seq++;
            List<LocalVarStmt> resources = new ArrayList<>();
            // Only resources that declare variables become LocalVarStmts, declared in a scope that
            // ends after the try block; a resource written as an existing name or field is not recorded.
            localScopes.push(new HashMap<>());
            for (com.github.javaparser.ast.expr.Expression r : t.getResources()) {
                if (r instanceof VariableDeclarationExpr vde) {
                    for (VariableDeclarator vd : vde.getVariables()) resources.add(lowerVarDecl(vd));
                }
            }
            tgen.domain.body.BlockStmt body = lowerBlock(t.getTryBlock());
            localScopes.pop();
            List<CatchClause> catches = new ArrayList<>();
            for (com.github.javaparser.ast.stmt.CatchClause cc : t.getCatchClauses()) {
                List<tgen.domain.code.TypeRef> types = new ArrayList<>();
                types.add(typeRef(cc.getParameter().getType().asString()));   // 멀티캐치도 표기 문자열 그대로 한 타입
                // The extra scope wraps only the catch body; the catch parameter name is stored on
                // the clause but is not declared as a local.
                localScopes.push(new HashMap<>());
                tgen.domain.body.BlockStmt cbody = lowerBlock(cc.getBody());
                localScopes.pop();
                catches.add(new CatchClause(types, cc.getParameter().getNameAsString(), cbody));
            }
            Optional<tgen.domain.body.BlockStmt> fin = t.getFinallyBlock().map(this::lowerBlock);
            return new tgen.domain.body.TryStmt(s, loc(t), body, catches, fin, resources);
        }
        if (st instanceof ReturnStmt r) {
            int s = seq++;
            // A bare return; yields an empty Optional.
            Optional<ExprNode> v = r.getExpression().map(this::lowerExpr);
            return new tgen.domain.body.ReturnStmt(s, loc(r), v);
        }
        if (st instanceof ThrowStmt th) {
            int s = seq++;
            return new tgen.domain.body.ThrowStmt(s, loc(th), lowerExpr(th.getExpression()));
        }
        if (st instanceof ExpressionStmt es) {
            com.github.javaparser.ast.expr.Expression e = es.getExpression();
            // Declarations are split so that each declarator gets its own LocalVarStmt and local
            // id.
            if (e instanceof VariableDeclarationExpr vde) {
                List<VariableDeclarator> vars = vde.getVariables();
                if (vars.size() == 1) return lowerVarDecl(vars.get(0));   // 단일 → LocalVarStmt
                int s = seq++;                                            // 다중 로컬 선언 → 묶음 블록
                // The grouping block is built directly rather than through lowerBlock, so no scope
                // is pushed and the names stay visible to following statements. For example, int a
                // = 1, b; gives one block holding two LocalVarStmts with consecutive ids.
                List<StmtNode> decls = new ArrayList<>();
                for (VariableDeclarator vd : vars) decls.add(lowerVarDecl(vd));
                return new tgen.domain.body.BlockStmt(s, loc(es), decls);
            }
            int s = seq++;
            return new ExprStmt(s, loc(es), lowerExpr(e));
        }

        // ---- assert: OpaqueStmt 로 보존 + PARTIAL ----
        if (st instanceof AssertStmt a) {
            partial = true;
            int s = seq++;
            // The same diagnostic object is put into gaps and onto the node, with a fixed message
            // and the kind "assert".
            Diagnostic why = diag(Severity.INFO, ReasonCodes.PARSE_LOWERING_UNSUPPORTED,
                    "assert 문은 분기 비대상(census 로 계수)", loc(a));
            gaps.add(why);
            return new OpaqueStmt(s, loc(a), a.toString(), "assert", why);
        }

        // ---- 라벨/동기화는 내부로 풀고, 나머지는 OpaqueStmt(원문 보존) + PARTIAL ----
        if (st instanceof LabeledStmt ls) {
            return lowerStmt(ls.getStatement());                 // 라벨은 버리고 내부 문으로 풀어놓음
        }
        // Only the body is lowered; the lock expression takes no seq number and yields no node.
        if (st instanceof SynchronizedStmt sy) {
            // 동기화 블록: 본문만 블록 노드로 보존.
            return lowerBlock(sy.getBody());
        }
        // Everything not matched above reaches this fallback, for example break, continue, empty
        // statements, yield, explicit this()/super() calls and local class declarations.
        int s = seq++;
        return opaqueStmt(s, st);
    }

    private SwitchCase lowerSwitchEntry(SwitchEntry e) {
        // A default entry has no labels, so an empty label list identifies it.
        boolean isDefault = e.getLabels().isEmpty();
        List<CaseLabel> labels = new ArrayList<>();
        for (com.github.javaparser.ast.expr.Expression labelExpr : e.getLabels()) {
            // Labels are lowered in the enclosing scope, before the entry's own scope is pushed.
            labels.add(new CaseLabel.ConstantLabel(lowerExpr(labelExpr)));
        }
        localScopes.push(new HashMap<>());
        List<StmtNode> body = new ArrayList<>();
        // The entry block's number is taken after its labels are lowered, so the labels number
        // below the block.
        int s = seq++;
        for (com.github.javaparser.ast.stmt.Statement st : e.getStatements()) body.add(lowerStmt(st));
        localScopes.pop();
        tgen.domain.body.BlockStmt block = new tgen.domain.body.BlockStmt(s, loc(e), body);
        // For example, case 1: x++; break; ends in a break and gives false, while case 1: x++;
        // gives true. An entry with no statements gives false because of the isEmpty check.
        boolean fallsThrough = !e.getStatements().isEmpty()
                && e.getType() == SwitchEntry.Type.STATEMENT_GROUP
                && !(e.getStatements().get(e.getStatements().size() - 1) instanceof ContinueStmt)
                && !(e.getStatements().get(e.getStatements().size() - 1) instanceof YieldStmt)
                && !(e.getStatements().get(e.getStatements().size() - 1) instanceof BreakStmt)
                && !(e.getStatements().get(e.getStatements().size() - 1) instanceof ReturnStmt)
                && !(e.getStatements().get(e.getStatements().size() - 1) instanceof ThrowStmt);
        return new SwitchCase(labels, isDefault, Optional.empty(), block, fallsThrough);
    }

    private LocalVarStmt lowerVarDecl(VariableDeclarator vd) {
        int s = seq++;
        // The initializer is lowered before the name is declared, so in int x = x + 1; the
        // right-hand x binds to an outer local, a parameter, or Unbound.
        Optional<ExprNode> init = vd.getInitializer().map(this::lowerExpr);
        LocalVar var = declareLocal(vd);
        return new LocalVarStmt(s, loc(vd), var, init);
    }

    /** for-init 의 로컬 선언/식 문을 현재 스코프에 등록(바디 낮추기 전에 호출). */
    private void declareFromInit(com.github.javaparser.ast.expr.Expression e) {
        if (e instanceof VariableDeclarationExpr vde) {
            for (VariableDeclarator vd : vde.getVariables()) {
                // The lowered initializer is discarded, but lowering still advances seq and
                // records a gap and sets partial if the initializer holds an unsupported
                // expression.
                vd.getInitializer().ifPresent(this::lowerExpr);
                declareLocal(vd);
            }
        } else {
            // Plain init expressions such as i = 0 are lowered only for those same side effects on
            // seq, gaps and partial.
            lowerExpr(e);
        }
    }

    private LocalVar declareLocal(VariableDeclarator vd) {
        // Registers the name in the innermost scope; redeclaring a name in the same scope
        // overwrites its id there, while the earlier LocalVar stays in locals.
        int id = nextLocalId++;
        localScopes.peek().put(vd.getNameAsString(), id);
        LocalVar v = new LocalVar(vd.getNameAsString(), typeRef(vd.getType().asString()),
                id, false, vd.getInitializer().isPresent() ? 1 : 0, false);
        locals.add(v);
        return v;
    }

    // ---------- 식 ----------

    private ExprNode lowerExpr(com.github.javaparser.ast.expr.Expression e) {
        // Parentheses are transparent: they get no seq number and no node, so (a) lowers exactly
        // as a does.
        if (e instanceof EnclosedExpr en) return lowerExpr(en.getInner());
        // Every other expression, including one that ends up opaque, takes its number here, before
        // any of its children.
        int s = seq++;
        if (e instanceof IntegerLiteralExpr il) return literal(s, e, intConst(il));
        if (e instanceof LongLiteralExpr ll) return literal(s, e, longConst(ll));
        if (e instanceof DoubleLiteralExpr dl) return literal(s, e, doubleConst(dl));
        if (e instanceof CharLiteralExpr cl) return literal(s, e, new ConstantValue.CharConst(cl.asChar()));
        if (e instanceof BooleanLiteralExpr bl) return literal(s, e, new ConstantValue.BooleanConst(bl.getValue()));
        if (e instanceof StringLiteralExpr sl) return literal(s, e, new ConstantValue.StringConst(sl.asString()));
        if (e instanceof NullLiteralExpr) return literal(s, e, new ConstantValue.NullConst());

        // A name that is neither a scoped local nor a parameter becomes Unbound, e.g. a field, or
        // Math used as the scope of Math.max.
        if (e instanceof NameExpr ne) {
            return new tgen.domain.body.NameExpr(s, loc(e), e.toString(),
                    staticTypeUnknown(), ne.getNameAsString(), binding(ne.getNameAsString()));
        }
        if (e instanceof FieldAccessExpr fa) {
            ExprNode target = lowerExpr(fa.getScope());
            return new tgen.domain.body.FieldAccessExpr(s, loc(e), e.toString(),
                    staticTypeUnknown(), target, fa.getNameAsString(), Optional.empty());
        }
        // The target is empty for unqualified calls like f(x). The callee is always recorded as
        // unresolved with an INFO diagnostic that does not enter gaps or set partial.
        if (e instanceof MethodCallExpr mc) {
            Optional<ExprNode> target = mc.getScope().map(this::lowerExpr);
            List<ExprNode> args = new ArrayList<>();
            mc.getArguments().forEach(a -> args.add(lowerExpr(a)));
            return new tgen.domain.body.MethodCallExpr(s, loc(e), e.toString(),
                    staticTypeUnknown(), target, mc.getNameAsString(), args,
                    new Outcome.Unresolved<>(diag(Severity.INFO,
                            ReasonCodes.TYPE_UNRESOLVED_PARTIAL_CLASSPATH,
                            "호출 대상 미해석(심벌 해석 없음)", loc(e)), List.of()), Optional.empty());
        }
        // The operator is mapped first, then the left operand is lowered before the right, so seq
        // follows source order.
        if (e instanceof BinaryExpr be) {
            BinaryOp op = binOp(be.getOperator());
            ExprNode l = lowerExpr(be.getLeft());
            ExprNode r = lowerExpr(be.getRight());
            return new tgen.domain.body.BinaryExpr(s, loc(e), e.toString(),
                    staticTypeFor(op), op, l, r);
        }
        if (e instanceof UnaryExpr ue) {
            UnaryOp op = unOp(ue.getOperator());
            ExprNode operand = lowerExpr(ue.getExpression());
            // Only !x gets a boolean type; -x, ~x and the increment forms stay unresolved.
            Outcome<tgen.domain.code.TypeRef> t = op == UnaryOp.NOT
                    ? booleanType() : staticTypeUnknown();
            return new tgen.domain.body.UnaryExpr(s, loc(e), e.toString(), t, op, operand);
        }
        if (e instanceof ConditionalExpr ce) {
            ExprNode cond = lowerExpr(ce.getCondition());
            ExprNode wt = lowerExpr(ce.getThenExpr());
            ExprNode wf = lowerExpr(ce.getElseExpr());
            return new tgen.domain.body.ConditionalExpr(s, loc(e), e.toString(),
                    staticTypeUnknown(), cond, wt, wf);
        }
        // Always typed boolean, with the tested type taken from its written text. A pattern
        // variable such as s in o instanceof String s is not declared as a local.
        if (e instanceof InstanceOfExpr io) {
            ExprNode operand = lowerExpr(io.getExpression());
            return new tgen.domain.body.InstanceOfExpr(s, loc(e), e.toString(),
                    booleanType(), operand, typeRef(io.getType().asString()), Optional.empty());
        }
        // The target is lowered before the value; e.g. in a[i] = v the access and its parts number
        // below v.
        if (e instanceof AssignExpr ae) {
            ExprNode target = lowerExpr(ae.getTarget());
            ExprNode value = lowerExpr(ae.getValue());
            return new tgen.domain.body.AssignExpr(s, loc(e), e.toString(),
                    staticTypeUnknown(), target, assignOp(ae.getOperator()), value);
        }
        if (e instanceof CastExpr cast) {
            ExprNode operand = lowerExpr(cast.getExpression());
            return new tgen.domain.body.CastExpr(s, loc(e), e.toString(),
                    staticTypeUnknown(), typeRef(cast.getType().asString()), operand);
        }
        if (e instanceof ObjectCreationExpr oc) {
            List<ExprNode> args = new ArrayList<>();
            oc.getArguments().forEach(a -> args.add(lowerExpr(a)));
            // An anonymous class body is only flagged; its members are not lowered and take no seq
            // numbers.
            boolean anon = oc.getAnonymousClassBody().isPresent();
            return new NewExpr(s, loc(e), e.toString(), staticTypeUnknown(),
                    typeRef(oc.getType().asString()), args, anon);
        }
        if (e instanceof ArrayAccessExpr aa) {
            ExprNode array = lowerExpr(aa.getName());
            ExprNode index = lowerExpr(aa.getIndex());
            return new tgen.domain.body.ArrayAccessExpr(s, loc(e), e.toString(),
                    staticTypeUnknown(), array, index);
        }
        // A bare initializer, as in int[] a = {1, 2}, carries no element type.
        if (e instanceof ArrayInitializerExpr ai) {
            List<ExprNode> elems = new ArrayList<>();
            ai.getValues().forEach(v -> elems.add(lowerExpr(v)));
            return new ArrayInitExpr(s, loc(e), e.toString(),
                    staticTypeUnknown(), elems, Optional.empty());
        }
        // Dimension expressions are not lowered, so new int[3] yields an empty element list. Only
        // initializer values are lowered, and the element type comes from its written text.
        if (e instanceof ArrayCreationExpr ac) {
            List<ExprNode> elems = new ArrayList<>();
            ac.getInitializer().ifPresent(init -> init.getValues().forEach(v -> elems.add(lowerExpr(v))));
            return new ArrayInitExpr(s, loc(e), e.toString(),
                    staticTypeUnknown(), elems, Optional.of(typeRef(ac.getElementType().asString())));
        }
        // Parameters and body are not lowered, so the lambda's contents take no seq numbers and
        // never mark the body partial.
        if (e instanceof LambdaExpr) {
            return new tgen.domain.body.LambdaExpr(s, loc(e), e.toString(), staticTypeUnknown());
        }

        // ---- 나머지 식: 누락 금지 + OpaqueExpr 보존 + PARTIAL ----
        return opaqueExpr(s, e);
    }

    /**
     * Keeps the parser's source text, with the static type derived from the constant kind.
     */
    private LiteralExpr literal(int s, com.github.javaparser.ast.expr.Expression e, ConstantValue v) {
        return new LiteralExpr(s, loc(e), e.toString(), literalType(v), v);
    }

    private ConstantValue intConst(IntegerLiteralExpr il) {
        try {
            // When the parser reports the value as a Long, it is kept as a LongConst instead of
            // being narrowed to int.
            Number n = il.asNumber();
            return n instanceof Long ? new ConstantValue.LongConst(n.longValue())
                    : new ConstantValue.IntConst(n.intValue());
        } catch (RuntimeException ex) {
            // If the parse fails the constant falls back to 0, while the node still keeps the
            // literal's source text.
            return new ConstantValue.IntConst(0);
        }
    }

    private ConstantValue longConst(LongLiteralExpr ll) {
        try {
            return new ConstantValue.LongConst(ll.asNumber().longValue());
        } catch (RuntimeException ex) {
            return new ConstantValue.LongConst(0L);
        }
    }

    private ConstantValue doubleConst(DoubleLiteralExpr dl) {
        // For example, 1_000.5f has its suffix stripped and underscores removed, giving FloatConst
        // 1000.5; 2.0d gives DoubleConst 2.0; 1e3 gives DoubleConst 1000.0.
        String v = dl.getValue();
        try {
            if (v.endsWith("f") || v.endsWith("F")) {
                return new ConstantValue.FloatConst(
                        Float.parseFloat(v.substring(0, v.length() - 1).replace("_", "")));
            }
            String t = v.endsWith("d") || v.endsWith("D") ? v.substring(0, v.length() - 1) : v;
            return new ConstantValue.DoubleConst(Double.parseDouble(t.replace("_", "")));
        } catch (RuntimeException ex) {
            // Any parse failure yields 0.0 as a double, even for a literal with an f suffix.
            return new ConstantValue.DoubleConst(0.0);
        }
    }

    /**
     * Searches from the innermost scope outward, so locals win over parameters of the same name.
     * For example, parameter x shadowed by int x in a nested block binds as Local inside that
     * block and as Param outside it.
     */
    private NameBinding binding(String name) {
        for (Map<String, Integer> scope : localScopes) {
            Integer id = scope.get(name);
            if (id != null) return new NameBinding.Local(id);
        }
        Integer idx = params.get(name);
        if (idx != null) return new NameBinding.Param(idx);
        return new NameBinding.Unbound(name);
    }

    /**
     * Keeps the raw source text and the simple class name, e.g. "BreakStmt", so no statement is
     * dropped; the diagnostic goes to gaps and also marks the body partial.
     */
    private StmtNode opaqueStmt(int s, com.github.javaparser.ast.stmt.Statement st) {
        partial = true;
        Diagnostic why = diag(Severity.INFO, ReasonCodes.PARSE_LOWERING_UNSUPPORTED,
                "낮추지 못한 문: " + st.getClass().getSimpleName(), loc(st));
        gaps.add(why);
        return new OpaqueStmt(s, loc(st), st.toString(), st.getClass().getSimpleName(), why);
    }

    /**
     * Reached by expressions not matched in lowerExpr, such as this, super, class literals and
     * method references.
     */
    private ExprNode opaqueExpr(int s, com.github.javaparser.ast.expr.Expression e) {
        partial = true;
        Diagnostic why = diag(Severity.INFO, ReasonCodes.PARSE_LOWERING_UNSUPPORTED,
                "낮추지 못한 식: " + e.getClass().getSimpleName(), loc(e));
        gaps.add(why);
        return new OpaqueExpr(s, loc(e), e.toString(), staticTypeUnknown(), why);
    }

    // ---------- 연산자 매핑 ----------

    private static BinaryOp binOp(BinaryExpr.Operator op) {
        // The switch has no default, so every JavaParser operator is mapped one to one. OR and AND
        // are the short-circuit forms; BINARY_OR and BINARY_AND are the bitwise forms.
        return switch (op) {
            case OR -> BinaryOp.OR;
            case AND -> BinaryOp.AND;
            case BINARY_OR -> BinaryOp.BIT_OR;
            case BINARY_AND -> BinaryOp.BIT_AND;
            case XOR -> BinaryOp.BIT_XOR;
            case EQUALS -> BinaryOp.EQ;
            case NOT_EQUALS -> BinaryOp.NE;
            case LESS -> BinaryOp.LT;
            case GREATER -> BinaryOp.GT;
            case LESS_EQUALS -> BinaryOp.LE;
            case GREATER_EQUALS -> BinaryOp.GE;
            case LEFT_SHIFT -> BinaryOp.SHL;
            case SIGNED_RIGHT_SHIFT -> BinaryOp.SHR;
            case UNSIGNED_RIGHT_SHIFT -> BinaryOp.USHR;
            case PLUS -> BinaryOp.ADD;
            case MINUS -> BinaryOp.SUB;
            case MULTIPLY -> BinaryOp.MUL;
            case DIVIDE -> BinaryOp.DIV;
            case REMAINDER -> BinaryOp.REM;
        };
    }

    private static UnaryOp unOp(UnaryExpr.Operator op) {
        // Prefix and postfix increments and decrements keep distinct kinds.
        return switch (op) {
            case PLUS -> UnaryOp.PLUS;
            case MINUS -> UnaryOp.NEG;
            case LOGICAL_COMPLEMENT -> UnaryOp.NOT;
            case BITWISE_COMPLEMENT -> UnaryOp.BIT_NOT;
            case PREFIX_INCREMENT -> UnaryOp.PRE_INCREMENT;
            case PREFIX_DECREMENT -> UnaryOp.PRE_DECREMENT;
            case POSTFIX_INCREMENT -> UnaryOp.POST_INCREMENT;
            case POSTFIX_DECREMENT -> UnaryOp.POST_DECREMENT;
        };
    }

    private static AssignOp assignOp(AssignExpr.Operator op) {
        // For example, x -= 1 and x |= m both come out as ADD_ASSIGN.
        return switch (op) {
            case ASSIGN -> AssignOp.ASSIGN;
            case BINARY_AND -> AssignOp.BIT_AND_ASSIGN;
            case LEFT_SHIFT -> AssignOp.SHL_ASSIGN;
            default -> AssignOp.ADD_ASSIGN;      // 나머지 복합 대입은 ADD_ASSIGN 으로 근사
        };
    }

    private Outcome<tgen.domain.code.TypeRef> staticTypeFor(BinaryOp op) {
        // The operators &, | and ^ stay unresolved because they apply to both boolean and integral
        // operands; + stays unresolved because it may also be string concatenation.
        return switch (op) {
            case EQ, NE, LT, LE, GT, GE, AND, OR -> booleanType();
            default -> staticTypeUnknown();
        };
    }

    private Outcome<tgen.domain.code.TypeRef> literalType(ConstantValue v) {
        if (v instanceof ConstantValue.IntConst) return new Outcome.Ok<>(new PrimitiveTypeRef(PrimitiveKind.INT));
        if (v instanceof ConstantValue.LongConst) return new Outcome.Ok<>(new PrimitiveTypeRef(PrimitiveKind.LONG));
        if (v instanceof ConstantValue.DoubleConst) return new Outcome.Ok<>(new PrimitiveTypeRef(PrimitiveKind.DOUBLE));
        if (v instanceof ConstantValue.FloatConst) return new Outcome.Ok<>(new PrimitiveTypeRef(PrimitiveKind.FLOAT));
        if (v instanceof ConstantValue.CharConst) return new Outcome.Ok<>(new PrimitiveTypeRef(PrimitiveKind.CHAR));
        if (v instanceof ConstantValue.BooleanConst) return booleanType();
        // String goes through typeRef, which gives an UnresolvedTypeRef for the text "String";
        // NullConst falls through to unresolved.
        if (v instanceof ConstantValue.StringConst) return new Outcome.Ok<>(typeRef("String"));
        return staticTypeUnknown();
    }

    private Outcome<tgen.domain.code.TypeRef> booleanType() {
        return new Outcome.Ok<>(new PrimitiveTypeRef(PrimitiveKind.BOOLEAN));
    }

    private Outcome<tgen.domain.code.TypeRef> staticTypeUnknown() {
        return new Outcome.Unresolved<>(diag(Severity.INFO,
                ReasonCodes.TYPE_UNRESOLVED_PARTIAL_CLASSPATH, "정적 타입 미해석(타입 추론 안 함)", loc(0, 0)),
                List.of());
    }

    /** 소스의 표기 타입 문자열을 TypeRef 로(컴파일러 resolve 없는 텍스트 근사). */
    private TypeRef typeRef(String asWritten) {
        // For example, int[][] gives ArrayTypeRef(ArrayTypeRef(INT, "int[]"), "int[][]"), and
        // List<String> gives an UnresolvedTypeRef holding that exact text.
        return switch (asWritten) {
            case "boolean" -> new PrimitiveTypeRef(PrimitiveKind.BOOLEAN);
            case "byte" -> new PrimitiveTypeRef(PrimitiveKind.BYTE);
            case "short" -> new PrimitiveTypeRef(PrimitiveKind.SHORT);
            case "char" -> new PrimitiveTypeRef(PrimitiveKind.CHAR);
            case "int" -> new PrimitiveTypeRef(PrimitiveKind.INT);
            case "long" -> new PrimitiveTypeRef(PrimitiveKind.LONG);
            case "float" -> new PrimitiveTypeRef(PrimitiveKind.FLOAT);
            case "double" -> new PrimitiveTypeRef(PrimitiveKind.DOUBLE);
            case "void" -> new PrimitiveTypeRef(PrimitiveKind.VOID);
            default -> asWritten.endsWith("[]")
                    ? new ArrayTypeRef(typeRef(asWritten.substring(0, asWritten.length() - 2)), asWritten)
                    : new UnresolvedTypeRef(asWritten, List.of(), parseStageUnresolved());
        };
    }

    private Diagnostic parseStageUnresolved() {
        return diag(Severity.INFO, ReasonCodes.TYPE_UNRESOLVED_PARTIAL_CLASSPATH,
                "파싱 단계 미해석(쓰인 그대로) — TypeResolver 가 확정", loc(0, 0));
    }

    // ---------- 헬퍼 ----------

    private SourceLocation loc(com.github.javaparser.ast.Node n) {
        return n.getBegin().map(p -> new SourceLocation(file, p.line, p.column, Origin.SOURCE))
                .orElseGet(() -> loc(0, 0));
    }

    private SourceLocation loc(int line, int col) {
        return new SourceLocation(file, line, col, Origin.SOURCE);
    }

    private Diagnostic diag(Severity sev, ReasonCode code, String msg, SourceLocation at) {
        // The diagnostic's file is always the location's file, and the trailing one-element list
        // is identical for every diagnostic built here.
        return new Diagnostic(sev, code, msg, at, at.file(), List.of("R4-1"));
    }
}
