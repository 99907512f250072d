package tgen.domain.code;

/**
 * 타입 참조.
 * <ul>
 *   <li>닫힌 6가지로 제한된다.</li>
 *   <li>여섯 번째 {@link UnresolvedTypeRef}는 "확정하지 못함"을 타입 레벨에서 표현한다.</li>
 * </ul>
 */
public sealed interface TypeRef
        permits PrimitiveTypeRef, ClassTypeRef, ArrayTypeRef, TypeVariableRef, WildcardTypeRef, UnresolvedTypeRef {

    /** 원문 표기. */
    String asWritten();

    /** 방문자 디스패치. */
    <R> R accept(TypeRefVisitor<R> visitor);
}
