/*
 * Describes one generated method: leading comments, annotations, modifiers, name, parameters,
 * optional return type, throws clause, body statements and its role. The constructor checks every
 * list and each of its elements for null, then replaces each list with an unmodifiable copy, so a
 * built declaration cannot change afterwards.
 */
package tgen.domain.output;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.Modifiers;
import tgen.domain.code.ParameterModel;
import tgen.domain.code.TypeRef;

/**
 * 메서드 선언.
 *
 * <p>void 메서드는 {@code returnType}이 {@code Optional.empty()}다.
 */
public record MethodDecl(
    List<CommentLine> comments,
    List<AnnotationUseModel> annotations,
    Modifiers modifiers,
    String name,
    List<ParameterModel> parameters,
    Optional<TypeRef> returnType,
    List<TypeRef> throwsList,
    List<Stmt> body,
    MethodRole role
) {
    public MethodDecl {
        if (comments == null) throw new IllegalArgumentException("comments 는 null 일 수 없다(없으면 빈 목록)");
        for (CommentLine c : comments) if (c == null) throw new IllegalArgumentException("comments 에 null 원소가 있다");
        if (annotations == null) throw new IllegalArgumentException("annotations 는 null 일 수 없다(없으면 빈 목록)");
        for (AnnotationUseModel a : annotations) if (a == null) throw new IllegalArgumentException("annotations 에 null 원소가 있다");
        if (modifiers == null) throw new IllegalArgumentException("modifiers 는 null 일 수 없다");
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        if (parameters == null) throw new IllegalArgumentException("parameters 는 null 일 수 없다(없으면 빈 목록)");
        for (ParameterModel p : parameters) if (p == null) throw new IllegalArgumentException("parameters 에 null 원소가 있다");
        // An empty returnType stands for void, so callers check whether it is present rather than
        // looking at a type name.
        if (returnType == null) throw new IllegalArgumentException("returnType 은 null 일 수 없다(void 면 Optional.empty())");
        if (throwsList == null) throw new IllegalArgumentException("throwsList 는 null 일 수 없다(없으면 빈 목록)");
        for (TypeRef t : throwsList) if (t == null) throw new IllegalArgumentException("throwsList 에 null 원소가 있다");
        if (body == null) throw new IllegalArgumentException("body 는 null 일 수 없다(없으면 빈 목록)");
        for (Stmt s : body) if (s == null) throw new IllegalArgumentException("body 에 null 원소가 있다");
        // role is required, and placeholder tests are told apart by a role value of their own
        // rather than by a separate flag.
        if (role == null) throw new IllegalArgumentException("role 은 null 일 수 없다");
        // All checks run before any copy, so an invalid argument throws before any of the record's
        // lists are assigned.
        comments = List.copyOf(comments);
        annotations = List.copyOf(annotations);
        parameters = List.copyOf(parameters);
        throwsList = List.copyOf(throwsList);
        body = List.copyOf(body);
    }
}
