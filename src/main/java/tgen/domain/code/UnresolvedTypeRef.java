/*
 * Type reference that could not be settled. It keeps the text as written, the candidate qualified
 * names and the diagnostic explaining the failure, and visitors receive it through
 * visitUnresolved.
 */
package tgen.domain.code;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.QualifiedName;

/**
 * 확정하지 못한 타입 참조.
 * <ul>
 *   <li>{@code candidates}와 {@code why}는 둘 다 생성 시 필수다.</li>
 *   <li>{@code why}는 무엇 때문에 확정하지 못했는지를 담는 진단이다.</li>
 * </ul>
 */
public record UnresolvedTypeRef(String asWritten, List<QualifiedName> candidates, Diagnostic why)
        implements TypeRef {
    public UnresolvedTypeRef {
        // Unlike names elsewhere, an empty written form is allowed and only null is refused; the
        // asWritten() accessor comes from the record component itself.
        if (asWritten == null) throw new IllegalArgumentException("asWritten 은 null 일 수 없다");
        if (candidates == null)
            throw new IllegalArgumentException("candidates 는 null 일 수 없다(없으면 빈 목록)");
        for (QualifiedName c : candidates) {
            if (c == null) throw new IllegalArgumentException("candidates 에 null 원소가 있다");
        }
        if (why == null)
            throw new IllegalArgumentException("why(진단) 는 null 일 수 없다 — 왜 확정하지 못했는지 담아야 한다");
        candidates = List.copyOf(candidates);
    }

    @Override
    public <R> R accept(TypeRefVisitor<R> visitor) {
        return visitor.visitUnresolved(this);
    }
}
