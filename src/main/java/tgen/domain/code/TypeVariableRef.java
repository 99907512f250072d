/*
 * Reference to a type variable that carries its bounds. Validation matches TypeParam: a null or
 * empty name and null bounds are refused, and the list is copied.
 */
package tgen.domain.code;

import java.util.List;

/**
 * 타입 변수 참조(예: {@code T}). 한정(bounds)까지 담는다 — 복합 한정
 * {@code <T extends A & B>}는 bounds에 둘 다.
 */
public record TypeVariableRef(String name, List<TypeRef> bounds) implements TypeRef {
    public TypeVariableRef {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 비어 있을 수 없다");
        if (bounds == null) throw new IllegalArgumentException("bounds 는 null 일 수 없다(없으면 빈 목록)");
        for (TypeRef b : bounds) {
            if (b == null) throw new IllegalArgumentException("bounds 에 null 원소가 있다");
        }
        bounds = List.copyOf(bounds);
    }

    @Override
    public String asWritten() {
        // Only the name is written out and the bounds never are, so two references with different
        // bounds print identically.
        return name;
    }

    @Override
    public <R> R accept(TypeRefVisitor<R> visitor) {
        return visitor.visitTypeVariable(this);
    }
}
