/*
 * Models a field declaration: annotations, modifiers, type, name and an optional initializer. The
 * constructor rejects nulls in every component and in the annotation list, and it requires a
 * non-empty name. It stores an immutable copy of the annotations. It has no accept method, so it
 * takes no part in the statement or expression visitor dispatch.
 */
package tgen.domain.output;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.Modifiers;
import tgen.domain.code.TypeRef;

/**
 * 필드(멤버 변수) 선언.
 *
 * @param annotations 어노테이션 사용 목록 (non-null, 빈 리스트 허용, 원소 non-null)
 * @param modifiers   선언 한정자 (non-null)
 * @param type        필드 타입 (non-null)
 * @param name        필드 이름 (non-null, 비어 있지 않음)
 * @param init        초기값 식 {@link Optional} (없으면 {@link Optional#empty()})
 */
public record FieldDecl(List<AnnotationUseModel> annotations, Modifiers modifiers,
                        TypeRef type, String name, Optional<Expr> init) {

    public FieldDecl {
        if (annotations == null) {
            throw new IllegalArgumentException("annotations 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (AnnotationUseModel a : annotations) {
            if (a == null) {
                throw new IllegalArgumentException("annotations 에 null 원소가 있다");
            }
        }
        if (modifiers == null) {
            throw new IllegalArgumentException("modifiers 는 null 일 수 없다");
        }
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        }
        // A field without an initializer uses Optional.empty(); null is refused, so readers of
        // init never need a null check.
        if (init == null) {
            throw new IllegalArgumentException("init 은 null 일 수 없다(없으면 Optional.empty())");
        }
        annotations = List.copyOf(annotations);
    }
}
