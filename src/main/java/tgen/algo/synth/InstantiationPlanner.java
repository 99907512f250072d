/*
 * Turns a TypeRef into a ValueSpec by first refusing cycles and excessive depth, then asking the
 * strategies in order and keeping the first Ok. Strategies recurse back into plan with a deeper
 * context, so these two guards are what stop an argument chain from looping. When a guard trips,
 * plan returns a NullValue with an INFO diagnostic instead of throwing. The result is never null.
 */
package tgen.algo.synth;

import java.util.List;

import tgen.domain.code.ClassTypeRef;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.plan.ValueSpec;

/**
 * 인스턴스 생성 전략 <b>조율자(coordinator)</b>. (1) 주입된 {@link InstantiationStrategy} 체인을
 * 순서대로 호출하고, (2) 첫 {@code Outcome.Ok}를 채택하며, (3) 순환·깊이 한도를 계획 전에 차단한다.
 *
 * <p>순환/깊이 차단은 예외나 실패로 전파하지 않고 이유가 붙은 null 값으로 합성한다.
 * {@code Ok}가 아닌 결과를 낸 전략은 다음 순위로 폴스루한다.
 *
 * <p>순환 키는 {@code ClassTypeRef.name()}이며, 비-클래스 타입은 키 {@code null}로 깊이 한도만 적용된다.
 */
public final class InstantiationPlanner {

    /**
     * Held as an immutable copy in priority order, so position alone decides which strategy wins.
     */
    private final List<InstantiationStrategy> chain;

    /** 우선순위 순서로 정렬된 전략 체인을 받는다. null/빈 체인 금지. */
    public InstantiationPlanner(List<InstantiationStrategy> chain) {
        if (chain == null || chain.isEmpty()) throw new IllegalArgumentException("chain 은 비어 있을 수 없다");
        for (InstantiationStrategy s : chain) {
            if (s == null) throw new IllegalArgumentException("chain 에 null 원소가 있다");
        }
        this.chain = List.copyOf(chain);
    }

    /**
     * 주어진 {@code type}에 대한 {@link ValueSpec}을 계획한다. 순환/깊이를 먼저 차단하며,
     * 항상 {@link ValueSpec}을 반환한다.
     */
    public ValueSpec plan(TypeRef type, InstantiationContext ctx) {
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (ctx == null) throw new IllegalArgumentException("ctx 는 null 일 수 없다");

        // (1) 순환 선차단 — 클래스 타입만 키를 가진다. 생성 중인 타입이 다시 필요하면 null 로 퇴화.
        QualifiedName cyclicKey = classNameOf(type);
        // The key is null for non-class types, so only class types can trip this check. For
        // example, if A's constructor needs an A, the inner request finds A in progress and that
        // argument becomes null.
        if (ctx.isInProgress(cyclicKey)) {
            return nullValue(type, ReasonCodes.SYN_INSTANTIATION_CYCLE,
                    "순환 생성: " + type.asWritten() + " 가 자기 생성 중 다시 필요(그 인자 null)");
        }

        // (2) 깊이 선차단 — 한도 초과 시 생성 중단, null 퇴화.
        if (ctx.depth() > ctx.maxDepth()) {
            // The comparison is strict: with maxDepth 3, depth 3 still plans and depth 4 stops
            // here.
            return nullValue(type, ReasonCodes.SYN_INSTANTIATION_DEPTH,
                    "생성 깊이 상한(" + ctx.maxDepth() + ") 초과: " + type.asWritten() + "(그 인자 null)");
        }

        // (3) 체인 순회 — 첫 Ok 채택. 그 외 결과는 다음 순위로 폴스루한다.
        for (InstantiationStrategy s : chain) {
            Outcome<ValueSpec> o = s.plan(type, ctx);
            // NotFound and any other non-Ok outcome are skipped, and the next strategy is tried.
            if (o instanceof Outcome.Ok<ValueSpec> ok) return ok.value();
        }

        // (4) 어떤 전략도 Ok 를 내지 않았다면 조용히 누락하지 않고 명시적 null 퇴화로 방어한다.
        return nullValue(type, ReasonCodes.SYN_TYPE_UNKNOWN,
                "어느 전략도 생성하지 못함(사슬 구성 오류 가능): " + type.asWritten());
    }

    /** 순환 키 — 클래스면 그 이름, 그 외엔 null. */
    static QualifiedName classNameOf(TypeRef type) {
        // Type arguments are ignored, so List<String> and List<Integer> share the same key.
        return (type instanceof ClassTypeRef c) ? c.name() : null;
    }

    /** 이유가 붙은 null 값(INFO 진단으로 퇴화 가시화). 클래스가 아니면 Object 타입으로 둔다. */
    private static ValueSpec nullValue(TypeRef type, ReasonCode code, String msg) {
        Diagnostic why = new Diagnostic(Severity.INFO, code, msg, null, type.asWritten(), List.of());
        // Non-class types are declared as java.lang.Object so the null still has a class type.
        // Class types keep their own type and arguments.
        TypeRef nullType = (type instanceof ClassTypeRef) ? type
                : new ClassTypeRef(new QualifiedName("java.lang", List.of("Object")), List.of(), "java.lang.Object", Origin.SOURCE);
        return new ValueSpec.NullValue(nullType, why, false);
    }
}
