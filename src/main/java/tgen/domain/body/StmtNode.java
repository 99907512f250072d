/*
 * Sealed root of the statement tree: only the listed records implement it, and each exposes seq
 * and location and dispatches through accept to a StmtVisitor.
 */
package tgen.domain.body;

import tgen.domain.common.SourceLocation;

/**
 * 메서드 본문의 문장 트리 노드. 각 문장은 순번 {@code seq} 와 위치를 갖는다.
 * 담지 못한 문장은 {@link OpaqueStmt} 로 남긴다.
 */
public sealed interface StmtNode permits BlockStmt, IfStmt, SwitchStmt, LoopStmt, TryStmt,
        ReturnStmt, ThrowStmt, LocalVarStmt, ExprStmt, OpaqueStmt {
    /** 문장의 순번(0 이상). */
    int seq();

    SourceLocation location();

    <R> R accept(StmtVisitor<R> visitor);
}
