/*
 * Represents a use of a simple name together with how it was resolved. Validation follows the
 * shared expression rules plus a non-empty name and a non-null binding, and accept calls
 * visitName.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/** 이름 사용 노드 — 해소 결과는 {@link NameBinding}으로 든다. */
public record NameExpr(
        int seq,
        SourceLocation location,
        String sourceText,
        Outcome<TypeRef> staticType,
        String name,
        NameBinding binding
) implements ExprNode {

    /**
     * An unresolved name still needs a binding, such as NameBinding.Unbound, instead of null. The
     * name here is not compared with any name held inside the binding.
     */
    public NameExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 비어 있을 수 없다");
        }
        if (binding == null) throw new IllegalArgumentException("binding 은 null 일 수 없다");
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitName(this);
    }
}
