/*
 * Answers the BodyShapeProbe questions from what S4 already produced: the lowered method bodies
 * (their statements, and the branch census counted from the body text) and the declaring type's
 * fields in the project model. A method without a body answers UNKNOWN.
 */
package tgen.algo.resolve;

import java.util.List;
import java.util.Map;
import java.util.Set;

import tgen.domain.body.AssignExpr;
import tgen.domain.body.AssignOp;
import tgen.domain.body.ExprNode;
import tgen.domain.body.ExprStmt;
import tgen.domain.body.FieldAccessExpr;
import tgen.domain.body.MethodBody;
import tgen.domain.body.NameBinding;
import tgen.domain.body.NameExpr;
import tgen.domain.body.OpaqueExpr;
import tgen.domain.body.ReturnStmt;
import tgen.domain.body.StmtNode;
import tgen.domain.branch.ConstructKind;
import tgen.domain.code.ProjectModel;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Tri;

/**
 * 파싱된 본문으로 답하는 {@link BodyShapeProbe}.
 *
 * <p>단순 접근자: 본문이 {@code return f;}/{@code return this.f;} 한 문장(getter)이거나
 * {@code f = p;}/{@code this.f = p;} 한 문장(setter, p 는 파라미터)이고 f 가 선언 타입의 필드일 때 YES.
 * 생성자 분기: 본문 원문에서 센 census 의 직속 if/switch/loop/삼항/&amp;&amp;·|| 개수로 답한다.</p>
 */
public final class ParsedBodyShapeProbe implements BodyShapeProbe {

    /** 생성자에 분기가 있다고 보는 구조 종류. */
    private static final Set<ConstructKind> BRANCHING = Set.of(ConstructKind.IF, ConstructKind.SWITCH,
            ConstructKind.LOOP, ConstructKind.TERNARY, ConstructKind.SHORT_CIRCUIT);

    private final ProjectModel project;
    private final Map<MethodRef, MethodBody> bodies;

    public ParsedBodyShapeProbe(ProjectModel project, Map<MethodRef, MethodBody> bodies) {
        this.project = project;
        this.bodies = bodies;
    }

    @Override
    public Tri isSimpleAccessor(MethodRef method) {
        MethodBody body = bodies.get(method);
        if (body == null) return Tri.UNKNOWN;
        List<StmtNode> stmts = body.root().statements();
        if (stmts.size() != 1) return Tri.NO;
        boolean simple = stmts.get(0) instanceof ReturnStmt r && r.value().isPresent()
                        && isOwnField(method, r.value().get())
                || stmts.get(0) instanceof ExprStmt e && e.expression() instanceof AssignExpr a
                        && a.op() == AssignOp.ASSIGN && isOwnField(method, a.target())
                        && a.value() instanceof NameExpr v && v.binding() instanceof NameBinding.Param;
        return simple ? Tri.YES : Tri.NO;
    }

    @Override
    public Tri constructorHasBranch(MethodRef constructor) {
        MethodBody body = bodies.get(constructor);
        if (body == null || body.census().isEmpty()) return Tri.UNKNOWN;
        boolean branch = body.census().get().direct().keySet().stream().anyMatch(BRANCHING::contains);
        return branch ? Tri.YES : Tri.NO;
    }

    /** {@code f} 또는 {@code this.f} 이고 f 가 메서드를 선언한 타입의 필드인지. */
    private boolean isOwnField(MethodRef method, ExprNode e) {
        String name;
        if (e instanceof NameExpr n && (n.binding() instanceof NameBinding.Unbound
                || n.binding() instanceof NameBinding.Field)) {
            name = n.name();
        } else if (e instanceof FieldAccessExpr fa && fa.target() instanceof OpaqueExpr t
                && t.sourceText().equals("this")) {
            name = fa.name();
        } else {
            return false;
        }
        return project.findType(method.owner())
                .map(t -> t.fields().stream().anyMatch(f -> f.name().equals(name))).orElse(false);
    }
}
