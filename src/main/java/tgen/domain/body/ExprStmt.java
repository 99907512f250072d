/*
 * Wraps one expression node as a statement. The compact constructor rejects a negative seq or null
 * parts, and accept sends statement visitors to visitExpr.
 */
package tgen.domain.body;

import tgen.domain.common.SourceLocation;

/** 표현식 문장 — 표현식 하나를 문장으로 쓴다. */
public record ExprStmt(
        int seq,
        SourceLocation location,
        ExprNode expression
) implements StmtNode {

    public ExprStmt {
        if (seq < 0) throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        if (location == null) throw new IllegalArgumentException("location 은 null 일 수 없다");
        if (expression == null) throw new IllegalArgumentException("expression 은 null 일 수 없다");
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitExpr(this);
    }
}
