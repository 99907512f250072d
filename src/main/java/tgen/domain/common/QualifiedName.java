/*
 * Names a type by its package and its chain of nested simple names, and renders that name in
 * binary or source form. The constructor requires at least one non-empty simple name and freezes
 * the list. Both renderings share join and differ only in the nesting separator.
 */
package tgen.domain.common;

import java.util.List;

/**
 * 타입의 최소 식별: 패키지 이름(기본 패키지는 "")과 바깥에서 안쪽 순서의 simple name 목록.
 *
 * @param packageName 패키지 이름
 * @param simpleNames 중첩 순서의 simple name (1개 이상)
 */
public record QualifiedName(String packageName,
                            List<String> simpleNames) {

    public QualifiedName(String packageName, List<String> simpleNames) {
        if (packageName == null) {
            throw new IllegalArgumentException("packageName 은 null 일 수 없다(기본 패키지는 \"\")");
        }
        if (simpleNames == null || simpleNames.isEmpty()) {
            throw new IllegalArgumentException("simpleNames 는 1개 이상이어야 한다");
        }
        for (String name : simpleNames) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException(
                        "simpleNames 의 원소는 비어 있을 수 없다: " + simpleNames);
            }
        }
        // 불변 리스트로 방어적 복사한다.
        simpleNames = List.copyOf(simpleNames);
        this.packageName = packageName;
        this.simpleNames = simpleNames;
    }

    /**
     * JVM binary 이름: 중첩은 {@code $} 로 잇는다(예: {@code a.b.Outer$Inner}).
     */
    public String binaryName() {
        return join('$');
    }

    /** 소스 이름: 중첩도 {@code .} 로 잇는다(예: {@code a.b.Outer.Inner}). */
    public String sourceName() {
        return join('.');
    }

    private String join(char nestedSeparator) {
        StringBuilder sb = new StringBuilder();
        // The default package "" adds no prefix, so a top-level Foo renders as "Foo" rather than
        // ".Foo".
        if (!packageName.isEmpty()) {
            sb.append(packageName).append('.');
        }
        for (int i = 0; i < simpleNames.size(); i++) {
            // The separator goes only between simple names: package "a.b" with ["Outer", "Inner"]
            // and '$' gives "a.b.Outer$Inner".
            if (i > 0) {
                sb.append(nestedSeparator);
            }
            sb.append(simpleNames.get(i));
        }
        return sb.toString();
    }
}
