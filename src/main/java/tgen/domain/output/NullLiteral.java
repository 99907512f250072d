/*
 * Represents the Java null literal as an expression node with no fields.
 */
package tgen.domain.output;

/**
 * 자바 {@code null} 리터럴.
 */
public record NullLiteral() implements Expr {
    @Override public <R> R accept(ExprVisitor<R> v) { return v.visitNull(this); }
}
