/*
 * Stores implementations per key type in insertion-ordered lists. register appends, all returns an
 * immutable copy, and first returns the earliest implementation that matches a predicate.
 */
package tgen.bootstrap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * <b>ComponentRegistry</b> — 확장 등록 저장소.
 *
 * <p>ServiceLoader 대신 <em>명시적</em> 등록을 쓴다. 전역 싱글턴을 피하고(테스트 격리) 순수 자료구조로 둔다.
 */
public final class ComponentRegistry {

    /**
     * Lookup uses the exact Class object, so an implementation registered under an interface is
     * not found by querying its concrete class.
     */
    private final Map<Class<?>, List<Object>> byType = new LinkedHashMap<>();

    /**
     * 구현체를 등록한다(같은 타입에 여럿 가능 — 등록 순서 유지).
     *
     * @param type 등록 키 타입(대개 포트 인터페이스)
     * @param implementation 구현체
     * @param <T> 타입
     */
    public <T> void register(Class<T> type, T implementation) {
        if (type == null || implementation == null) {
            throw new IllegalArgumentException("type·implementation 은 null 일 수 없다");
        }
        // Duplicates are kept: registering the same instance twice makes it appear twice in all.
        byType.computeIfAbsent(type, k -> new ArrayList<>()).add(implementation);
    }

    /**
     * 등록 순서대로 모든 구현을 돌려준다.
     *
     * @param type 키 타입
     * @param <T> 타입
     * @return 불변 리스트(없으면 빈 리스트)
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> all(Class<T> type) {
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        List<Object> list = byType.get(type);
        // An unknown type yields an empty list, whereas first throws in that case.
        if (list == null) {
            return List.of();
        }
        // register 가 타입을 보장하므로 안전한 캐스트.
        return (List<T>) List.copyOf(list);
    }

    /**
     * 조건을 만족하는 첫 구현을 돌려준다(없으면 예외 — 조립 결함이므로 조기 실패).
     *
     * @param type 키 타입
     * @param selector 선택자
     * @param <T> 타입
     * @return 구현체
     */
    public <T> T first(Class<T> type, Predicate<? super T> selector) {
        if (type == null || selector == null) {
            throw new IllegalArgumentException("type·selector 는 null 일 수 없다");
        }
        // Scans in registration order, so the earliest-registered match wins.
        for (T impl : all(type)) {
            if (selector.test(impl)) {
                return impl;
            }
        }
        throw new IllegalStateException("조건에 맞는 구현체가 없다: " + type.getName());
    }
}
