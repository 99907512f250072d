/*
 * Declares one visit method for each permitted statement kind, each returning R. Each statement
 * calls its matching method from accept, so adding a statement kind requires a new method here.
 */
package tgen.domain.output;

/**
 * {@link Stmt} 방문자.
 */
public interface StmtVisitor<R> {
    R visitLocalDecl(LocalDeclStmt s);
    R visitExpr(ExprStmt s);
    R visitAssign(AssignStmt s);
    R visitComment(CommentStmt s);
    R visitBlankLine(BlankLine s);
    R visitRawLine(RawLine s);
    R visitIf(IfStmt s);
    R visitFor(ForStmt s);
    R visitWhile(WhileStmt s);
    R visitReturn(ReturnStmt s);
    R visitThrow(ThrowStmt s);
    R visitBreak(BreakStmt s);
    R visitTry(TryStmt s);
    R visitForEach(ForEachStmt s);
}
