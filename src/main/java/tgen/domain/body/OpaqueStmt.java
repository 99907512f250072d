/*
 * Records a statement that was not recognised as a fallback statement node. The constructor
 * validates every field, and accept dispatches to the statement visitor's visitOpaque.
 */
package tgen.domain.body;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.SourceLocation;

/**
 * 인식하지 못한 문장을 탈출구로 노드화한다.
 * 원문({@code sourceText}), 종류 힌트({@code kindHint}, 모르면 빈 문자열), 진단({@code why})을 남긴다.
 */
public record OpaqueStmt(int seq, SourceLocation location, String sourceText,
                         String kindHint,
                         Diagnostic why) implements StmtNode {
    public OpaqueStmt {
        // Zero is accepted, so the first statement can be numbered 0, and only negative values are
        // refused.
        if (seq < 0) {
            throw new IllegalArgumentException("seq 는 0 이상이어야 한다: " + seq);
        }
        if (location == null) {
            throw new IllegalArgumentException("location 은 null 일 수 없다");
        }
        if (sourceText == null) {
            throw new IllegalArgumentException("sourceText 는 null 일 수 없다(원문을 버리지 않는다)");
        }
        // An empty kindHint means the kind is unknown, so null is never a valid hint.
        if (kindHint == null) {
            throw new IllegalArgumentException("kindHint 는 null 일 수 없다(모르면 \"\")");
        }
        if (why == null) {
            throw new IllegalArgumentException("why(진단) 는 null 일 수 없다");
        }
    }

    @Override
    public <R> R accept(StmtVisitor<R> visitor) {
        return visitor.visitOpaque(this);
    }
}
