/*
 * Classic for loop node with a single init statement, a condition, a single update statement and a
 * body. All parts are required, and accept dispatches to visitFor.
 */
package tgen.domain.output;

import java.util.List;

/**
 * 전통적 for 문 — {@code for (init; cond; update) { body... }}.
 *
 * @param init   초기화 문 (non-null)
 * @param cond   조건 식 (non-null)
 * @param update 증분 문 (non-null)
 * @param body   루프 본문 문 목록 (non-null, 빈 리스트 허용, 원소 non-null)
 */
public record ForStmt(Stmt init, Expr cond, Stmt update, List<Stmt> body) implements Stmt {

    public ForStmt {
        // Init, cond and update are all mandatory, so a loop with omitted header parts, such as
        // for (;;), can't be built directly.
        if (init == null) {
            throw new IllegalArgumentException("init 은 null 일 수 없다");
        }
        if (cond == null) {
            throw new IllegalArgumentException("cond 는 null 일 수 없다");
        }
        if (update == null) {
            throw new IllegalArgumentException("update 는 null 일 수 없다");
        }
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
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitFor(this);
    }
}
