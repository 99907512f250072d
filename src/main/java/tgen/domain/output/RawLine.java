/*
 * Carries one verbatim source line as a statement; empty text throws because blank lines have
 * their own node.
 */
package tgen.domain.output;

/**
 * 모델이 구조로 나타내지 않는 원문 한 줄. 빈 줄은 {@link BlankLine}으로 나타낸다.
 */
public record RawLine(String text) implements Stmt {
    public RawLine {
        if (text == null || text.isEmpty()) throw new IllegalArgumentException("text 는 null·빈 문자열일 수 없다(빈 줄은 BlankLine)");
    }
    @Override public <R> R accept(StmtVisitor<R> v) { return v.visitRawLine(this); }
}
