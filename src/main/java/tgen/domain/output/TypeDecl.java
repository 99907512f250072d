/*
 * Describes one type declaration in the generated output as an immutable value: doc lines,
 * annotations, modifiers, name, optional superclass, fields and methods. The constructor rejects
 * null for every component and every list element and requires a non-empty name. An absent
 * superclass is therefore Optional.empty(), and absent members are empty lists.
 */
package tgen.domain.output;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.Modifiers;
import tgen.domain.code.TypeRef;

/** 타입 선언. */
public record TypeDecl(List<CommentLine> doc, List<AnnotationUseModel> annotations, Modifiers modifiers,
                       String name, Optional<TypeRef> superclass,
                       List<FieldDecl> fields, List<MethodDecl> methods) {
    public TypeDecl {
        if (doc == null) throw new IllegalArgumentException("doc 은 null 일 수 없다(없으면 빈 목록)");
        for (CommentLine c : doc) if (c == null) throw new IllegalArgumentException("doc 에 null 원소가 있다");
        if (annotations == null) throw new IllegalArgumentException("annotations 는 null 일 수 없다(없으면 빈 목록)");
        for (AnnotationUseModel a : annotations) {
            if (a == null) throw new IllegalArgumentException("annotations 에 null 원소가 있다");
        }
        if (modifiers == null) throw new IllegalArgumentException("modifiers 는 null 일 수 없다");
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        }
        if (superclass == null) {
            throw new IllegalArgumentException("superclass 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (fields == null) throw new IllegalArgumentException("fields 는 null 일 수 없다(없으면 빈 목록)");
        for (FieldDecl f : fields) if (f == null) throw new IllegalArgumentException("fields 에 null 원소가 있다");
        if (methods == null) throw new IllegalArgumentException("methods 는 null 일 수 없다(없으면 빈 목록)");
        for (MethodDecl m : methods) if (m == null) throw new IllegalArgumentException("methods 에 null 원소가 있다");
        // Copies are made only after every check passes, so the record never holds a list the
        // caller can still change. List.copyOf would also throw on null elements, but the loops
        // above fail first with a specific message.
        doc = List.copyOf(doc);
        annotations = List.copyOf(annotations);
        fields = List.copyOf(fields);
        methods = List.copyOf(methods);
    }
}
