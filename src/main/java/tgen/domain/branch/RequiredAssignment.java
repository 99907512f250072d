/*
 * Pairs one InputPath with the BranchValue to assign to it and the AssignmentRole of that
 * assignment, rejecting any null component so every instance carries all three.
 */
package tgen.domain.branch;

/**
 * 한 입력경로에 대한 분기값 대입 1건이다.
 *
 * @param path  대입할 입력경로(null 아님)
 * @param value 이 경로에 대입할 값(null 아님)
 * @param role  대입의 역할(null 아님)
 */
public record RequiredAssignment(InputPath path, BranchValue value, AssignmentRole role) {
    public RequiredAssignment {
        if (path == null) throw new IllegalArgumentException("path 는 null 일 수 없다");
        if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다");
        if (role == null) {
            throw new IllegalArgumentException("role 은 null 일 수 없다(역할 없는 대입은 만들 수 없다)");
        }
    }
}
