/*
 * Enhanced for loop node: element type, loop variable name, iterated expression and body
 * statements. Construction checks each part in order and freezes the body. syntaxFeature always
 * reports ENHANCED_FOR for this node, and accept dispatches to visitForEach.
 */
package tgen.domain.output;

import java.util.List;
import java.util.Optional;

import tgen.domain.code.TypeRef;

/**
 * 향상된 for 문 — {@code for (elemType name : iterable) { body... }}.
 *
 * @param elemType 원소 타입 (non-null)
 * @param name     루프 변수 이름 (non-null, 비어 있지 않음)
 * @param iterable 순회 대상 식 (non-null)
 * @param body     루프 본문 문 목록 (non-null, 빈 리스트 허용, 원소 non-null)
 */
public record ForEachStmt(TypeRef elemType, String name, Expr iterable,
                          List<Stmt> body) implements Stmt {

    public ForEachStmt {
        if (elemType == null) {
            throw new IllegalArgumentException("elemType 은 null 일 수 없다");
        }
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        }
        if (iterable == null) {
            throw new IllegalArgumentException("iterable 은 null 일 수 없다");
        }
        // An empty body is allowed and yields a loop with no statements.
        if (body == null) {
            throw new IllegalArgumentException("body 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (Stmt s : body) {
            if (s == null) {
                throw new IllegalArgumentException("body 에 null 원소가 있다");
            }
        }
        body = List.copyOf(body);
    }

    @Override
    public Optional<SyntaxFeature> syntaxFeature() {
        return Optional.of(SyntaxFeature.ENHANCED_FOR);
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitForEach(this);
    }
}
