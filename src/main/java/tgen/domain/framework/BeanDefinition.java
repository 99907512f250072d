/*
 * Holds one scanned bean: its id, a bean class that may not have resolved, its origin, its
 * injection points and its location. The canonical constructor rejects every null component, an
 * empty id and null injection elements before it stores anything, so a built instance always holds
 * a full set of values.
 */
package tgen.domain.framework;

import java.util.List;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/**
 * 스캔된 빈 하나. beanClass 는 못 풀 수 있어 Outcome(못 풀면 Unresolved).
 * injections 는 원소/컬렉션 불변이다.
 */
public record BeanDefinition(String id,
                             Outcome<TypeRef> beanClass,
                             BeanSource source,
                             List<InjectionPoint> injections,
                             SourceLocation location) {

    public BeanDefinition(String id, Outcome<TypeRef> beanClass, BeanSource source,
                          List<InjectionPoint> injections, SourceLocation location) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("id 는 null·빈 문자열일 수 없다");
        }
        if (beanClass == null) {
            throw new IllegalArgumentException("beanClass 는 null 일 수 없다(못 풀면 Outcome.Unresolved)");
        }
        if (source == null) {
            throw new IllegalArgumentException("source 는 null 일 수 없다");
        }
        if (injections == null) {
            throw new IllegalArgumentException("injections 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (InjectionPoint p : injections) {
            if (p == null) {
                throw new IllegalArgumentException("injections 에 null 원소가 있다");
            }
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        // The parameter is reassigned before the field is stored, so the record keeps
        // List.copyOf's unmodifiable copy and never sees later changes to the caller's list. The
        // null-element loop above has to run first, because List.copyOf throws on null elements.
        injections = List.copyOf(injections);
        this.id = id;
        this.beanClass = beanClass;
        this.source = source;
        this.injections = injections;
        this.location = location;
    }
}
