/*
 * One visit method per permitted TypeRef case. PrimitiveTypeRef, TypeVariableRef and
 * UnresolvedTypeRef send accept to their matching method and return the visitor's result
 * unchanged.
 */
package tgen.domain.code;

/** {@link TypeRef} 케이스별 디스패치 — 여섯 케이스를 모두 처리해야 컴파일된다(누락 불가). */
public interface TypeRefVisitor<R> {
    R visitPrimitive(PrimitiveTypeRef primitive);

    R visitClass(ClassTypeRef clazz);

    R visitArray(ArrayTypeRef array);

    R visitTypeVariable(TypeVariableRef typeVariable);

    R visitWildcard(WildcardTypeRef wildcard);

    R visitUnresolved(UnresolvedTypeRef unresolved);
}
