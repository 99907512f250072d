/*
 * Represents an array type by its component TypeRef, which may itself be an array, plus its
 * written form; accept dispatches to the visitor's visitArray.
 */
package tgen.domain.code;

/**
 * 배열 타입 — 요소 타입을 재귀적으로 {@link TypeRef}로 담는다.
 *
 * @param component 배열 요소 타입(null 아님)
 * @param asWritten 원천에서 그대로 읽은 표기(null 아님)
 */
public record ArrayTypeRef(TypeRef component, String asWritten) implements TypeRef {

    public ArrayTypeRef {
        if (component == null) throw new IllegalArgumentException("component 는 null 일 수 없다");
        if (asWritten == null) throw new IllegalArgumentException("asWritten 은 null 일 수 없다");
    }

    @Override public <R> R accept(TypeRefVisitor<R> v) { return v.visitArray(this); }
}
