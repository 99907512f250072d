/*
 * Identifies one method among overloads by its declaring type, name and position in the source.
 * The explicit constructor validates all four parts. equals and hashCode are overridden so two
 * references with the same owner, name and declaration index match even when their erased
 * descriptors differ, for example when one is resolved and one is approximated with '?'.
 */
package tgen.domain.common;

import java.util.Objects;

/**
 * 오버로드를 구분하는 메서드 지명.
 * @param owner 메서드를 선언한 타입
 * @param name 메서드 이름
 * @param erasedDescriptor 제너릭 소거한 메소드 지명.
 * @param declarationIndex 소스코드에서의 자기 선언 순서.
 */
public record MethodRef(QualifiedName owner,
                        String name,
                        String erasedDescriptor,
                        int declarationIndex) {

    public MethodRef(QualifiedName owner, String name,
            String erasedDescriptor, int declarationIndex) {
        if (owner == null) {
            throw new IllegalArgumentException("owner 는 null 일 수 없다");
        }
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 비어 있을 수 없다");
        }
        if (erasedDescriptor == null) {
            throw new IllegalArgumentException(
                    "erasedDescriptor 는 null 일 수 없다(미해석이면 '?' 를 포함한 근사값)");
        }
        // Zero is allowed, so the first declared method can carry index 0.
        if (declarationIndex < 0) {
            throw new IllegalArgumentException(
                    "declarationIndex 는 0 이상이어야 한다: " + declarationIndex);
        }
        this.owner = owner;
        this.name = name;
        this.erasedDescriptor = erasedDescriptor;
        this.declarationIndex = declarationIndex;
    }

    /**
     * 동일성은 owner·name·declarationIndex 로만 정한다 — erasedDescriptor 는 제외한다.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof MethodRef other) {
            return declarationIndex == other.declarationIndex
                   && owner.equals(other.owner)
                   && name.equals(other.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields that equals compares, so equal references land in the
        // same bucket; adding erasedDescriptor here would break the equals/hashCode contract.
        return Objects.hash(owner, name, declarationIndex);
    }
}
