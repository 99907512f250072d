/*
 * Models an if statement with separate then and else statement lists, which are checked for nulls
 * and copied into unmodifiable lists on construction.
 */
package tgen.domain.output;

import java.util.List;

/**
 * 조건 분기 문.
 *
 * <p>else 가 없으면 {@code elseBody}는 빈 목록이다.
 */
public record IfStmt(Expr cond, List<Stmt> thenBody, List<Stmt> elseBody) implements Stmt {
    public IfStmt {
        if (cond == null) throw new IllegalArgumentException("cond 는 null 일 수 없다");
        if (thenBody == null) throw new IllegalArgumentException("thenBody 는 null 일 수 없다(없으면 빈 목록)");
        for (Stmt s : thenBody) if (s == null) throw new IllegalArgumentException("thenBody 에 null 원소가 있다");
        if (elseBody == null) throw new IllegalArgumentException("elseBody 는 null 일 수 없다(없으면 빈 목록)");
        for (Stmt s : elseBody) if (s == null) throw new IllegalArgumentException("elseBody 에 null 원소가 있다");
        // Copying after the null checks keeps later changes to the caller's lists from reaching
        // this record.
        thenBody = List.copyOf(thenBody);
        elseBody = List.copyOf(elseBody);
    }

    @Override
    public <R> R accept(StmtVisitor<R> v) { return v.visitIf(this); }
}
