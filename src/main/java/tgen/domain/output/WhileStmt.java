/*
 * A while-loop node of the output IR with a required condition. Its body may be empty but may not
 * hold null statements, and it is kept as an immutable copy; accept routes to visitWhile.
 */
package tgen.domain.output;

import java.util.List;

/** {@code while (cond) { body }}. */
public record WhileStmt(Expr cond, List<Stmt> body) implements Stmt {
    public WhileStmt {
        if (cond == null) throw new IllegalArgumentException("cond 는 null 일 수 없다");
        if (body == null) throw new IllegalArgumentException("body 는 null 일 수 없다(없으면 빈 목록)");
        for (Stmt s : body) {
            if (s == null) throw new IllegalArgumentException("body 에 null 원소가 있다");
        }
        body = List.copyOf(body);
    }
    @Override public <R> R accept(StmtVisitor<R> visitor) { return visitor.visitWhile(this); }
}
