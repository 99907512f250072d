/*
 * Models a method call: an optional receiver, a name, argument nodes, an overload result and an
 * optional target type. It runs the shared expression checks, checks its own parts, copies the
 * arguments and routes visitors to visitMethodCall.
 */
package tgen.domain.body;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.TypeRef;
import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/**
 * 메서드 호출 노드.
 *
 * @param target 수신자(없으면 Optional.empty() — 암시 this 호출)
 * @param name 호출 이름 (비어 있을 수 없다)
 * @param arguments 인자 목록 (방어 복사된다, 빈 목록 허용)
 * @param resolved 오버로드 판정 — 미해석이면 Outcome.Unresolved
 * @param targetType 정적 판정된 대상 타입(없으면 Optional.empty())
 */
public record MethodCallExpr(
        int seq,
        SourceLocation location,
        String sourceText,
        Outcome<TypeRef> staticType,
        Optional<ExprNode> target,
        String name,
        List<ExprNode> arguments,
        Outcome<MethodRef> resolved,
        Optional<TypeRef> targetType
) implements ExprNode {

    /**
     * An unresolved overload still builds a node, because resolved only has to be a non-null
     * Outcome. The argument count is not compared with the parameters of the resolved method.
     */
    public MethodCallExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (target == null) {
            throw new IllegalArgumentException("target 은 null 일 수 없다(없으면 Optional.empty())");
        }
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 비어 있을 수 없다");
        }
        if (arguments == null) {
            throw new IllegalArgumentException("arguments 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Each argument is checked one by one, so a null element produces this message before
        // List.copyOf could reject it.
        for (ExprNode argument : arguments) {
            if (argument == null) throw new IllegalArgumentException("arguments 에 null 원소가 있다");
        }
        if (resolved == null) {
            throw new IllegalArgumentException("resolved 는 null 일 수 없다(오버로드 미해석이면 Outcome.Unresolved)");
        }
        if (targetType == null) {
            throw new IllegalArgumentException("targetType 은 null 일 수 없다(없으면 Optional.empty())");
        }
        // Copying after validation stores an unmodifiable snapshot. A caller that later adds to
        // its own list does not change this node's arguments.
        arguments = List.copyOf(arguments);
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitMethodCall(this);
    }
}
