/*
 * Immutable result of a field-declaration search: the type that actually declares the field, the
 * field model itself, and whether that type was read from source or bytecode.
 */
package tgen.algo.resolve;

import tgen.domain.code.FieldModel;
import tgen.domain.common.Origin;
import tgen.domain.common.QualifiedName;

/**
 * 상수(또는 그 외 필드) 선언 위치 — {@link HierarchyService#constantDeclarationSite}의 결과.
 *
 * <p>{@code declaringType}은 필드가 실제로 선언된 타입, {@code origin}은 그 타입을 소스와 바이트코드 중
 * 어디서 읽었는지를 나타낸다.</p>
 */
public record FieldSite(
    QualifiedName declaringType,
    FieldModel field,
    Origin origin
) {

    /**
     * All three components are required, and a null in any of them throws at construction.
     */
    public FieldSite {
        if (declaringType == null) throw new IllegalArgumentException("declaringType 은 null 일 수 없다");
        if (field == null) throw new IllegalArgumentException("field 는 null 일 수 없다");
        if (origin == null) throw new IllegalArgumentException("origin 은 null 일 수 없다");
    }
}
