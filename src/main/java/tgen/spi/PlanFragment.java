/*
 * Immutable contribution to a plan: the cases it resolves plus test and helper method
 * declarations. Each list passes through a helper that rejects a null list or null elements and
 * returns an unmodifiable copy; empty() gives a fragment with all three lists empty.
 */
package tgen.spi;

import java.util.List;

import tgen.domain.output.MethodDecl;

/**
 * 계획(plan) 한 기여분.
 *
 * @param cases 이 기여가 푸는 {@link ContributedCase} 목록
 * @param testMethods 테스트 메서드
 * @param helperMethods 도우미 메서드
 */
public record PlanFragment(
        List<ContributedCase> cases, List<MethodDecl> testMethods, List<MethodDecl> helperMethods) {

    public PlanFragment {
        cases = copyNoNull(cases, "cases");
        testMethods = copyNoNullMethods(testMethods, "testMethods");
        helperMethods = copyNoNullMethods(helperMethods, "helperMethods");
    }

    /** 빈 기여분. */
    public static PlanFragment empty() {
        return new PlanFragment(List.of(), List.of(), List.of());
    }

    private static List<ContributedCase> copyNoNull(List<ContributedCase> items, String name) {
        if (items == null) throw new IllegalArgumentException(name + " 은(는) null 일 수 없다(없으면 빈 목록)");
        for (ContributedCase c : items)
            if (c == null) throw new IllegalArgumentException(name + " 에 null 원소가 있다");
        return List.copyOf(items);
    }

    /**
     * Applies the same checks as copyNoNull, but for MethodDecl; the name argument only feeds the
     * exception message, so passing "helperMethods" names that component.
     */
    private static List<MethodDecl> copyNoNullMethods(List<MethodDecl> items, String name) {
        if (items == null) throw new IllegalArgumentException(name + " 은(는) null 일 수 없다(없으면 빈 목록)");
        for (MethodDecl m : items)
            if (m == null) throw new IllegalArgumentException(name + " 에 null 원소가 있다");
        return List.copyOf(items);
    }
}
