package tgen.domain.output;

import java.util.Optional;

/**
 * 문장.
 */
public sealed interface Stmt permits
    LocalDeclStmt, ExprStmt, AssignStmt, CommentStmt, BlankLine, RawLine, IfStmt,
    ForStmt, WhileStmt, ReturnStmt, ThrowStmt, BreakStmt, TryStmt, ForEachStmt {

    /** 이 문장이 요구하는 문법 태그. 기본은 빈 Optional. */
    default Optional<SyntaxFeature> syntaxFeature() { return Optional.empty(); }
    /** 방문자 접근. */
    <R> R accept(StmtVisitor<R> v);
}
