/*
 * Represents a resolved class or interface type by its qualified name, type arguments, written
 * form and the Origin that justified the resolution. The constructor refuses a missing name or
 * origin and points such cases to UnresolvedTypeRef. It stores an immutable copy of the type
 * arguments, and accept dispatches to visitClass.
 */
package tgen.domain.code;

import java.util.List;

import tgen.domain.common.Origin;
import tgen.domain.common.QualifiedName;

/**
 * 클래스(또는 인터페이스) 타입 — 전체 이름과 타입 인자를 분리 보존한다.
 * 전체 이름을 확정하지 못한 타입은 {@link UnresolvedTypeRef}로 표현한다.
 *
 * @param name          전체 이름(null 아님)
 * @param typeArguments 타입 인자(null 아님, 없으면 빈 목록, 원소는 null 아님)
 * @param asWritten     원천에서 그대로 읽은 표기(null 아님)
 * @param resolvedBy    해석 근거(null 아님)
 */
public record ClassTypeRef(QualifiedName name,
                           List<TypeRef> typeArguments,
                           String asWritten,
                           Origin resolvedBy) implements TypeRef {

    public ClassTypeRef {
        if (name == null) throw new IllegalArgumentException(
                "name 은 null 일 수 없다(전체 이름을 모르면 UnresolvedTypeRef 를 쓰라)");
        if (asWritten == null) throw new IllegalArgumentException("asWritten 은 null 일 수 없다");
        if (resolvedBy == null) throw new IllegalArgumentException(
                "resolvedBy(해석 근거)는 null 일 수 없다 — 근거 없이 ClassTypeRef 를 만들 수 없다. "
                        + "전체 이름을 확정하지 못했으면 UnresolvedTypeRef 를 쓰라");
        if (typeArguments == null) throw new IllegalArgumentException(
                "typeArguments 는 null 일 수 없다(없으면 빈 목록)");
        // Each argument is itself a TypeRef, so a generic argument can be another ClassTypeRef
        // with its own arguments; an empty list means there are no type arguments.
        for (TypeRef arg : typeArguments) {
            if (arg == null) throw new IllegalArgumentException("typeArguments 에 null 원소가 있다");
        }
        typeArguments = List.copyOf(typeArguments);
    }

    @Override public <R> R accept(TypeRefVisitor<R> v) { return v.visitClass(this); }
}
