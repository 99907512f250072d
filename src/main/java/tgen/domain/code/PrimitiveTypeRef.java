/*
 * Type reference for a primitive. Its written form is the keyword its kind reports, and visitors
 * receive it through visitPrimitive.
 */
package tgen.domain.code;

public record PrimitiveTypeRef(PrimitiveKind kind) implements TypeRef {
    public PrimitiveTypeRef {
        if (kind == null) throw new IllegalArgumentException("kind 는 null 일 수 없다");
    }

    @Override
    public String asWritten() {
        return kind.keyword();
    }

    @Override
    public <R> R accept(TypeRefVisitor<R> visitor) {
        return visitor.visitPrimitive(this);
    }
}
