/*
 * Describes one local variable as a checked value that NameBinding.Local refers to by id. The
 * constructor guards name, type, id and assignmentCount, but it does not check the boolean flags
 * against each other.
 */
package tgen.domain.body;

import tgen.domain.code.TypeRef;

/**
 * 지역 변수 — 이름 해소의 대상({@code NameBinding.Local#id}가 이 레코드를 가리킨다).
 *
 * @param name 변수 이름 (비어 있을 수 없다)
 * @param type 선언 타입
 * @param id 본문 안에서 유일한 식별자 (0 이상)
 * @param effectivelyFinal 실질 불변 여부 — 명시적 final이거나, 선언 후 재할당이 없음
 * @param assignmentCount 본문 전체에서의 재할당 횟수 (0 이상)
 * @param assignedInLoopOrBranch 재할당이 루프/분기 안에서 일어나는지
 */
public record LocalVar(
        String name,
        TypeRef type,
        int id,
        boolean effectivelyFinal,
        int assignmentCount,
        boolean assignedInLoopOrBranch
) {

    /**
     * Only ranges and nulls are checked, and no flag is cross-checked. For example,
     * effectivelyFinal true with assignmentCount 2 is accepted as given, and the uniqueness of id
     * is not enforced here.
     */
    public LocalVar {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 비어 있을 수 없다");
        if (type == null) throw new IllegalArgumentException("type 은 null 일 수 없다");
        if (id < 0) throw new IllegalArgumentException("id 는 0 이상이어야 한다: " + id);
        if (assignmentCount < 0) {
            throw new IllegalArgumentException("assignmentCount 는 0 이상이어야 한다: " + assignmentCount);
        }
    }
}
