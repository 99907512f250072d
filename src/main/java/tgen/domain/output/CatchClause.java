/*
 * Holds one catch branch of a try: exception type, variable name and body statements. It
 * implements neither Expr nor Stmt and has no accept method, so it is not visited on its own.
 */
package tgen.domain.output;

import java.util.List;

import tgen.domain.code.TypeRef;

/**
 * try 의 catch 한 갈래 — {@code catch (exceptionType name) { body... }}.
 *
 * @param exceptionType 처리할 예외 타입 (non-null)
 * @param name          예외 변수 이름 (non-null, 비어 있지 않음)
 * @param body          catch 본문 문 목록 (non-null, 빈 리스트 허용, 원소 non-null)
 */
public record CatchClause(TypeRef exceptionType, String name, List<Stmt> body) {

    public CatchClause {
        if (exceptionType == null) {
            throw new IllegalArgumentException("exceptionType 은 null 일 수 없다");
        }
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
        }
        // An empty body is allowed, giving a catch block with no statements.
        if (body == null) {
            throw new IllegalArgumentException("body 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (Stmt s : body) {
            if (s == null) {
                throw new IllegalArgumentException("body 에 null 원소가 있다");
            }
        }
        // The immutable copy is made only after every element has passed the null check.
        body = List.copyOf(body);
    }
}
