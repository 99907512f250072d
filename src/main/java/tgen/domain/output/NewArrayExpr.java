/*
 * Models array creation from dimension sizes only, such as new int[2][3], which has dims [2, 3].
 */
package tgen.domain.output;

import java.util.List;

import tgen.domain.code.TypeRef;

/**
 * 차원 크기만 주는 배열 생성 — {@code new T[n]...}.
 *
 * <p>{@code dims}는 음수가 아닌 차원 크기 목록이고 비어 있을 수 없다. 원소가 있는 배열은
 * {@code ArrayInitExpr}로 나타낸다.
 */
public record NewArrayExpr(TypeRef component, List<Integer> dims) implements Expr {
    public NewArrayExpr {
        if (component == null) throw new IllegalArgumentException("component 는 null 일 수 없다");
        // At least one dimension is required, and an array with elements uses a different node.
        if (dims == null || dims.isEmpty())
            throw new IllegalArgumentException("dims 는 null·빈 목록일 수 없다(원소 있는 배열은 ArrayInitExpr)");
        for (Integer d : dims) {
            if (d == null) throw new IllegalArgumentException("dims 에 null 원소가 있다");
            // Zero is accepted, so dims [0] describes an empty array; each size is unboxed here,
            // which is why it is checked for null first.
            if (d < 0) throw new IllegalArgumentException("dims 의 차원 크기는 음수일 수 없다: " + d);
        }
        dims = List.copyOf(dims);
    }
    @Override public <R> R accept(ExprVisitor<R> v) { return v.visitNewArray(this); }
}
