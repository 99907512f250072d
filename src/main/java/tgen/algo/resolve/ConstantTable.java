/*
 * Looks up the value of a constant field for a given owner type and classifies it. valueOf asks
 * HierarchyService for the declaring site and passes any non-Ok answer on as the same kind. An Ok
 * site goes to classify, which decides between a value, NotFound and an INFO-level Unresolved. The
 * only state is the injected hierarchy service.
 */
package tgen.algo.resolve;

import java.util.List;
import java.util.Optional;

import tgen.domain.body.BinaryExpr;
import tgen.domain.body.CastExpr;
import tgen.domain.body.ConditionalExpr;
import tgen.domain.body.ConstantValue;
import tgen.domain.body.ExprNode;
import tgen.domain.body.FieldAccessExpr;
import tgen.domain.body.LiteralExpr;
import tgen.domain.body.NameExpr;
import tgen.domain.body.UnaryExpr;
import tgen.domain.code.FieldModel;
import tgen.domain.code.ImportDecl;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;

/**
 * 상수 테이블 {@code M-RES-CONST}.
 *
 * <p>실제 선언 위치는 {@link HierarchyService#constantDeclarationSite}가 가까운 선언이 이기는 규칙으로
 * 정한다 — 이 컴포넌트는 그 위치에 놓인 필드의 값을 읽어 {@link ConstantValue}로 분류한다.</p>
 *
 * <p>이미 접힌 값이 있거나 초기화식이 {@link LiteralExpr}면 즉시 {@link Outcome.Ok}. {@code static final}
 * 이 아니면 {@link Outcome.NotFound}. 초기화식이 상수식일 수 있는 형태(이름 참조·이항/단항 연산·캐스트·
 * 삼항 등)면 복잡 상수식 평가를 I-7 ConstantResolver 에 맡기고 {@link Outcome.Unresolved}(INFO 급)를
 * 낸다. 그 밖에는 {@link Outcome.NotFound}.</p>
 */
public final class ConstantTable {

    /**
     * Every valueOf call delegates the declaration search here, so its source and classpath views
     * decide what can be found.
     */
    private final HierarchyService hierarchy;

    /** @param hierarchy 상수 선언 위치 조회용 컴포넌트(근접 선언 규칙). null 금지. */
    public ConstantTable(HierarchyService hierarchy) {
        if (hierarchy == null) throw new IllegalArgumentException("hierarchy 는 null 일 수 없다");
        this.hierarchy = hierarchy;
    }

    /**
     * 상수 값을 읽는다.
     *
     * @param owner     탐색 시작 타입
     * @param fieldName 상수 필드명
     * @return 값을 읽은 경우 {@link Outcome.Ok}, 상수가 아닌 경우 {@link Outcome.NotFound}
     *         (fail-closed — 값을 가짜로 채우지 않는다), 상수식일 수 있으나 접히지 않은 경우
     *         {@link Outcome.Unresolved}. 선언 위치 조회의 비-Ok 결과는 그대로 옮긴다.
     */
    public Outcome<ConstantValue> valueOf(QualifiedName owner, String fieldName) {
        if (owner == null) throw new IllegalArgumentException("owner 는 null 일 수 없다");
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("fieldName 은 비어 있을 수 없다");
        }
        // Each non-Ok kind of the site outcome is rebuilt as the same kind with ConstantValue as
        // the value type, keeping what, searched, why and candidates; nothing is turned into a
        // failure here.
        Outcome<FieldSite> site = hierarchy.constantDeclarationSite(owner, fieldName);
        if (site instanceof Outcome.Ok<FieldSite> ok) {
            return classify(ok.value().field(), owner);
        }
        if (site instanceof Outcome.NotFound<FieldSite> nf) {
            return new Outcome.NotFound<>(nf.what(), nf.searched());
        }
        if (site instanceof Outcome.Unresolved<FieldSite> u) {
            return new Outcome.Unresolved<>(u.why(), u.candidates());
        }
        if (site instanceof Outcome.Unsupported<FieldSite> us) {
            return new Outcome.Unsupported<>(us.why());
        }
        if (site instanceof Outcome.Failed<FieldSite> fa) {
            return new Outcome.Failed<>(fa.why());
        }
        // Guards any Outcome shape that none of the five checks above matched.
        throw new IllegalStateException("Outcome 의 다섯 경우를 모두 다루지 못했다");
    }

    /** 한정 상수의 한정자로 쓰인 타입 이름의 선언 타입({@link HierarchyService#resolveWritten}). */
    public Optional<QualifiedName> resolveWritten(String written, QualifiedName in, List<ImportDecl> imports) {
        return hierarchy.resolveWritten(written, in, imports);
    }

    /**
     * The checks run in a fixed order: a pre-folded value first, then a literal initializer, both
     * accepted before static final is tested. So a non-final field with a literal initializer
     * still yields Ok.
     */
    private Outcome<ConstantValue> classify(FieldModel field, QualifiedName owner) {
        Optional<ConstantValue> folded = field.constantValue();
        if (folded.isPresent()) {
            return new Outcome.Ok<>(folded.get());
        }
        Optional<ExprNode> init = field.initializer();
        if (init.isPresent() && init.get() instanceof LiteralExpr lit) {
            return new Outcome.Ok<>(lit.value());
        }
        // From here on, only static final fields remain candidates; the messages name the queried
        // owner, which may differ from the type that declares the field.
        if (!field.modifiers().isStaticFinal()) {
            // static final 이 아니면 상수라고 볼 근거가 없다.
            return new Outcome.NotFound<>(
                "상수가 아님(static final 아님): " + owner.sourceName() + "." + field.name(),
                List.of(owner.sourceName()));
        }
        // 상수식일 수 있지만 복잡한 초기화식은 I-7(ConstantResolver)에 맡긴다.
        if (init.isPresent() && couldBeConstantExpression(init.get())) {
            // An initializer of a foldable shape, such as A + 1 or (int) B, is reported as
            // Unresolved with INFO severity and no candidates, because evaluating it belongs to
            // the I-7 ConstantResolver.
            Diagnostic why = ResolveSupport.diag(
                Severity.INFO, ReasonCodes.CONST_UNRESOLVED,
                "상수식일 수 있으나 아직 접히지 않았다(복잡 상수식 평가는 I-7 ConstantResolver 범위): "
                    + owner.sourceName() + "." + field.name(),
                owner.sourceName());
            return new Outcome.Unresolved<>(why, List.of());
        }
        // Reached when there is no initializer or its root node is of any other kind.
        return new Outcome.NotFound<>(
            "상수가 아님(초기화식이 컴파일 시 상수식이 아님): " + owner.sourceName() + "." + field.name(),
            List.of(owner.sourceName()));
    }

    /** 컴파일 시 상수식이 될 수 있는 형태인가. */
    private boolean couldBeConstantExpression(ExprNode init) {
        // Only the root node kind is checked and operands are not inspected, so A + foo() still
        // counts as possibly constant.
        return init instanceof LiteralExpr
            || init instanceof NameExpr
            || init instanceof FieldAccessExpr
            || init instanceof BinaryExpr
            || init instanceof UnaryExpr
            || init instanceof CastExpr
            || init instanceof ConditionalExpr;
    }
}
