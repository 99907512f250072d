/*
 * Switches that steer target selection, plus the source names of types to leave out entirely.
 */
package tgen.algo.resolve;

import java.util.List;

/**
 * 대상 선정 환경 설정. 기본값은 private 메소드 테스트와 생성자 테스트를 허용하지 않는다.
 *
 * @param privateReflection private 메소드 테스트 허용 여부
 * @param constructorTests 생성자로부터 테스트 허용 여부
 * @param excludeAccessors getter/setter 제외 여부
 * @param excludeMain public static void main(String[] args) 제외 여부
 * @param signatureLevelMethods 메소드 수준 id·exclusion 포함 여부
 * @param excludedTypeSourceNames 제외할 타입의 소스 이름들
 */
public record SelectionOptions(boolean privateReflection,
                               boolean constructorTests,
                               boolean excludeAccessors,
                               boolean excludeMain,
                               boolean signatureLevelMethods,
                               List<String> excludedTypeSourceNames) {
    public SelectionOptions {
        if (excludedTypeSourceNames == null)
            throw new IllegalArgumentException("excludedTypeSourceNames 는 null 일 수 없다(없으면 빈 목록)");
        // Each name must be non-null and non-empty. The list is then copied, so the options cannot
        // change after construction.
        for (String n : excludedTypeSourceNames) {
            if (n == null || n.isEmpty()) throw new IllegalArgumentException("excludedTypeSourceNames 의 원소는 비어 있을 수 없다");
        }
        excludedTypeSourceNames = List.copyOf(excludedTypeSourceNames);
    }

    /** 기본값 — 메소드 수준 id 만 켠다. */
    public static SelectionOptions defaults() {
        // In record order, privateReflection, constructorTests, excludeAccessors and excludeMain
        // are false, signatureLevelMethods is true, and no types are excluded.
        return new SelectionOptions(false, false, false, false, true, List.of());
    }
}
