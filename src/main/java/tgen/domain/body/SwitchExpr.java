/*
 * Models a switch used as an expression, pairing a selector with an ordered list of SwitchCase
 * entries and an arrowForm flag. After the shared checks it rejects nulls and freezes the case
 * list, and accept calls visitSwitch on an ExprVisitor.
 */
package tgen.domain.body;

import java.util.List;

import tgen.domain.code.TypeRef;
import tgen.domain.common.Outcome;
import tgen.domain.common.SourceLocation;

/** switch 표현식: {@code v = switch (s) { case ... }}. */
public record SwitchExpr(int seq, SourceLocation location, String sourceText,
                         Outcome<TypeRef> staticType,
                         ExprNode selector, List<SwitchCase> cases,
                         boolean arrowForm) implements ExprNode {
    public SwitchExpr {
        ExprNodes.checkCommon(seq, location, sourceText, staticType);
        if (selector == null) {
            throw new IllegalArgumentException("selector 는 null 일 수 없다");
        }
        if (cases == null) {
            throw new IllegalArgumentException("cases 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (SwitchCase c : cases) {
            if (c == null) {
                throw new IllegalArgumentException("cases 에 null 원소가 있다");
            }
        }
        // An empty case list is allowed here; only a null list and null entries are rejected.
        cases = List.copyOf(cases);
    }

    @Override
    public <R> R accept(ExprVisitor<R> visitor) {
        return visitor.visitSwitch(this);
    }
}
