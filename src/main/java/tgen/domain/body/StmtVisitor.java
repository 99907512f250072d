/*
 * Visitor over statement nodes with one method per permitted StmtNode record; each record's accept
 * calls the matching method and returns its result.
 */
package tgen.domain.body;

public interface StmtVisitor<R> {
    R visitBlock(BlockStmt node);

    R visitIf(IfStmt node);

    R visitSwitch(SwitchStmt node);

    R visitLoop(LoopStmt node);

    R visitTry(TryStmt node);

    R visitReturn(ReturnStmt node);

    R visitThrow(ThrowStmt node);

    R visitLocalVar(LocalVarStmt node);

    R visitExpr(ExprStmt node);

    /** 인식하지 못한 문장. */
    R visitOpaque(OpaqueStmt node);
}
