/*
 * Refers to a single simple name in an expression; the constructor only rejects null or empty
 * text.
 */
package tgen.domain.output;

/**
 * 단순 이름 참조 — {@code owners} 같은 한 단어 이름.
 */
public record NameRef(String name) implements Expr {
    public NameRef {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name 은 null·빈 문자열일 수 없다");
    }
    @Override public <R> R accept(ExprVisitor<R> v) { return v.visitName(this); }
}
