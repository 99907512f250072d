/*
 * Models a switch statement with the same selector, case list and arrowForm layout as SwitchExpr,
 * but as a StmtNode. It therefore carries no source text or static type and is dispatched to
 * visitSwitch on a StmtVisitor.
 */
package tgen.domain.body;

import java.util.List;

import tgen.domain.common.SourceLocation;

/**
 * switch 문(구문). {@code arrowForm} 은 화살표 형태인지를 나타낸다.
 */
public record SwitchStmt(int seq, SourceLocation location,
                         ExprNode selector, List<SwitchCase> cases,
                         boolean arrowForm) implements StmtNode {
    public SwitchStmt {
        if (seq < 0) {
            throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        if (selector == null) {
            throw new IllegalArgumentException("selector 는 null 일 수 없다");
        }
        if (cases == null) {
            throw new IllegalArgumentException("cases 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Null entries are rejected here with IllegalArgumentException before List.copyOf, which
        // would otherwise fail with NullPointerException.
        for (SwitchCase c : cases) {
            if (c == null) {
                throw new IllegalArgumentException("cases 에 null 원소가 있다");
            }
        }
        cases = List.copyOf(cases);
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitSwitch(this);
    }
}
