/*
 * Declares a local variable by pairing its LocalVar with an optional initializer expression.
 * accept dispatches to visitLocalVar.
 */
package tgen.domain.body;

import java.util.Optional;

import tgen.domain.common.SourceLocation;

/** 지역 변수 선언 문 — 이름·타입·초기식. */
public record LocalVarStmt(
        int seq,
        SourceLocation location,
        LocalVar variable,
        Optional<ExprNode> initializer
) implements StmtNode {

    /**
     * A declaration without an initializer uses Optional.empty(). The variable's declared type is
     * not compared with the initializer's static type here.
     */
    public LocalVarStmt {
        if (seq < 0) throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        if (location == null) throw new IllegalArgumentException("location 은 null 일 수 없다");
        if (variable == null) throw new IllegalArgumentException("variable 은 null 일 수 없다");
        if (initializer == null) {
            throw new IllegalArgumentException("initializer 는 null 일 수 없다(없으면 Optional.empty())");
        }
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitLocalVar(this);
    }
}
