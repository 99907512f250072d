/*
 * Describes one place where a bean receives a dependency. The constructor rejects null components
 * and an empty memberName. A missing qualifier must be Optional.empty, so callers test
 * qualifier.isPresent() instead of checking for null.
 */
package tgen.domain.framework;

import java.util.Optional;

import tgen.domain.code.TypeRef;
import tgen.domain.common.QualifiedName;

/**
 * 빈의 의존 주입 지점. qualifier 는 지정된 한정자 값이 있을 때만 채운다.
 */
public record InjectionPoint(QualifiedName owner,
                             InjectionKind kind,
                             String memberName,
                             TypeRef requiredType,
                             Optional<String> qualifier) {

    public InjectionPoint(QualifiedName owner, InjectionKind kind, String memberName,
                          TypeRef requiredType, Optional<String> qualifier) {
        if (owner == null) {
            throw new IllegalArgumentException("owner 는 null 일 수 없다");
        }
        if (kind == null) {
            throw new IllegalArgumentException("kind 는 null 일 수 없다");
        }
        if (memberName == null || memberName.isEmpty()) {
            throw new IllegalArgumentException("memberName 은 null·빈 문자열일 수 없다");
        }
        if (requiredType == null) {
            throw new IllegalArgumentException("requiredType 은 null 일 수 없다");
        }
        if (qualifier == null) {
            throw new IllegalArgumentException("qualifier 는 null 일 수 없다(없으면 Optional.empty())");
        }
        // requiredType accepts any TypeRef, not only a ClassTypeRef. BeanCatalog's type matching,
        // by contrast, only matches ClassTypeRef bean classes.
        this.owner = owner;
        this.kind = kind;
        this.memberName = memberName;
        this.requiredType = requiredType;
        this.qualifier = qualifier;
    }
}
