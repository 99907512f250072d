/*
 * Represents a field access a.b used as a value or an assignment target. The shared checks run
 * through ExprNodes.checkCommon, then the node's own parts are checked, and accept routes to
 * visitFieldAccess.
 */
package tgen.domain.body;

import java.util.Optional;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.SourceLocation;

/** 필드 접근 노드 — 값 쓰임(또는 할당의 대상)으로 쓰인 {@code a.b}. */
public record FieldAccessExpr(
        int seq,
        SourceLocation location,
        String sourceText,
        Outcome<TypeRef> staticType,
        ExprNode target,
        String name,
        Optional<QualifiedName> resolvedOwner
) implements ExprNode {

    /**
     * The common fields are checked before target, name and resolvedOwner, so a bad seq is
     * reported first. An empty name is refused, and an unknown owner must be an empty Optional,
     * never null.
     */
    public FieldAccessExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (target == null) throw new IllegalArgumentException("target 은 null 일 수 없다");
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 비어 있을 수 없다");
        }
        if (resolvedOwner == null) {
            throw new IllegalArgumentException("resolvedOwner 는 null 일 수 없다(없으면 Optional.empty())");
        }
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitFieldAccess(this);
    }
}
