/*
 * Refers to a dotted name path, such as HttpStatus.NOT_FOUND, kept as one string without splitting
 * it into segments.
 */
package tgen.domain.output;

/**
 * 한정 이름 참조 — {@code HttpStatus.NOT_FOUND}처럼 점으로 이은 이름 경로.
 *
 * <p>{@code text}는 경로를 쪼개지 않고 그대로 든다.
 */
public record QualifiedRef(String text) implements Expr {
    public QualifiedRef {
        if (text == null || text.isEmpty()) throw new IllegalArgumentException("text 는 null·빈 문자열일 수 없다");
    }
    @Override public <R> R accept(ExprVisitor<R> v) { return v.visitQualifiedRef(this); }
}
