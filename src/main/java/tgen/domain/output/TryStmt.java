/*
 * Models a try statement with a body, catch clauses and a finally body, each checked for nulls and
 * copied into an unmodifiable list.
 */
package tgen.domain.output;

import java.util.List;

/**
 * try-catch(-finally) 문. catch 나 finally 가 없으면 해당 목록은 비어 있다.
 */
public record TryStmt(List<Stmt> body, List<CatchClause> catches, List<Stmt> finallyBody) implements Stmt {
    public TryStmt {
        if (body == null) throw new IllegalArgumentException("body 는 null 일 수 없다(없으면 빈 목록)");
        for (Stmt s : body) if (s == null) throw new IllegalArgumentException("body 에 null 원소가 있다");
        if (catches == null) throw new IllegalArgumentException("catches 는 null 일 수 없다(없으면 빈 목록)");
        for (CatchClause c : catches) if (c == null) throw new IllegalArgumentException("catches 에 null 원소가 있다");
        // Empty catches and an empty finallyBody are each allowed, and no check ties the two
        // together.
        if (finallyBody == null) throw new IllegalArgumentException("finallyBody 는 null 일 수 없다(없으면 빈 목록)");
        for (Stmt s : finallyBody) if (s == null) throw new IllegalArgumentException("finallyBody 에 null 원소가 있다");
        // Copies are made only after all three lists pass their checks, as in the other statement
        // records.
        body = List.copyOf(body);
        catches = List.copyOf(catches);
        finallyBody = List.copyOf(finallyBody);
    }
    @Override public <R> R accept(StmtVisitor<R> v) { return v.visitTry(this); }
}
