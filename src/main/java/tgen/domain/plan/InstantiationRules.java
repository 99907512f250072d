/*
 * Groups stateless static checks used when choosing how to instantiate a type: visibility from the
 * test file, concreteness, ordering of constructor candidates and copy-constructor detection.
 * Nothing is stored, so calls can be made in any order.
 */
package tgen.domain.plan;

import tgen.domain.code.Modifiers;
import tgen.domain.code.Visibility;
import tgen.domain.common.Tri;

/**
 * {@link InstantiationSpec}이 전제해야 하는 판정 규칙 모음 — 순수 함수 레이어.
 *
 * <p>입력값만으로 결과가 정해지므로 결정론적이다.
 */
public final class InstantiationRules {

    private InstantiationRules() {}

    /**
     * 멤버가 테스트 파일에서 접근 가능한지 3-값으로 판정한다.
     *
     * <p>{@link Visibility#PUBLIC}은 항상 접근 가능. {@link Visibility#PACKAGE}/{@link Visibility#PROTECTED}는
     * 같은 패키지일 때만 접근 가능으로 본다. {@link Visibility#PRIVATE}는 언제나 NO.
     *
     * @param modifiers   대상 멤버의 수식자.
     * @param samePackage 테스트 파일이 대상과 같은 패키지인가.
     * @return 접근 가능이면 {@link Tri#YES}, 불가면 {@link Tri#NO}, 수식자나 가시성이 null 이면 {@link Tri#UNKNOWN}.
     */
    public static Tri accessibleFromTest(Modifiers modifiers, boolean samePackage) {
        // A missing modifier set or visibility yields UNKNOWN rather than NO, so callers can tell
        // "no information" apart from "not accessible".
        if (modifiers == null) {
            return Tri.UNKNOWN;
        }
        Visibility v = modifiers.visibility();
        if (v == null) {
            return Tri.UNKNOWN;
        }
        return switch (v) {
            case PUBLIC -> Tri.YES;
            // Package-private and protected are judged only by package. A protected member in
            // another package therefore counts as inaccessible, even when the test extends its
            // owner.
            case PACKAGE, PROTECTED -> Tri.of(samePackage);
            case PRIVATE -> Tri.NO;
        };
    }

    /**
     * 추상 클래스/인터페이스가 아닌, 직접 인스턴스화 가능한 concrete 타입인지.
     *
     * <p>두 플래그 중 하나라도 참이면 {@code false}로 본다.
     */
    public static boolean isConcreteInstantiable(boolean isAbstract, boolean isInterface) {
        return !isAbstract && !isInterface;
    }

    /**
     * 두 생성자 후보의 우선순위를 비교한다.
     *
     * <p>규칙 순서: ① 파라미터 개수가 적은 쪽 우선 ② 같으면 파라미터가 모두 단순한 쪽 우선
     * ③ 그래도 같으면 소스 선언 순서를 따른다.
     *
     * @return 음수면 A 우선, 양수면 B 우선, 0이면 동률.
     */
    public static int compareConstructors(int paramCountA, boolean allSimpleA, int declOrderA,
                                          int paramCountB, boolean allSimpleB, int declOrderB) {
        // Example: A with 2 parameters against B with 1 gives Integer.compare(2, 1) = 1, so B wins
        // before simplicity is considered. With equal counts and only B all-simple, the result is
        // 1. With everything else equal, declaration orders 0 and 3 give a negative result,
        // favouring A.
        if (paramCountA != paramCountB) {
            return Integer.compare(paramCountA, paramCountB);
        }
        if (allSimpleA != allSimpleB) {
            // 한쪽만 파라미터가 모두 단순하면 그쪽이 우선한다.
            return allSimpleA ? -1 : 1;
        }
        return Integer.compare(declOrderA, declOrderB);
    }

    /**
     * 유일 파라미터가 자기 자신 타입인 생성자(복사 생성자)인가.
     *
     * @return 파라미터가 하나이고 그 타입이 소유자 타입이면 true.
     */
    public static boolean isCopyConstructor(int paramCount, boolean singleArgIsSelf) {
        // A zero-parameter constructor, or a one-parameter constructor whose argument is not the
        // owner type, returns false.
        return paramCount == 1 && singleArgIsSelf;
    }
}
