/*
 * Models an object-creation expression as an immutable record node. The compact constructor
 * rejects a null type, a null argument list or a null argument, then freezes the arguments. accept
 * hands the node to the visitor's visitNew.
 */
package tgen.domain.body;

import java.util.List;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/** 객체 생성: {@code new Foo(args)}. 익명 클래스 본문이 있으면 {@code anonymousBody} 가 true. */
public record NewExpr(int seq, SourceLocation location, String sourceText,
                      Outcome<TypeRef> staticType,
                      TypeRef type,
                      List<ExprNode> arguments, boolean anonymousBody) implements ExprNode {
    public NewExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (type == null) {
            throw new IllegalArgumentException("type 은 null 일 수 없다");
        }
        if (arguments == null) {
            throw new IllegalArgumentException("arguments 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Each argument is checked so that a null one fails with IllegalArgumentException rather
        // than the NullPointerException that List.copyOf would raise.
        for (ExprNode argument : arguments) {
            if (argument == null) {
                throw new IllegalArgumentException("arguments 에 null 원소가 있다");
            }
        }
        arguments = List.copyOf(arguments);
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitNew(this);
    }
}
