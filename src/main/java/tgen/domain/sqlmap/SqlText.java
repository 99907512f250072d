/*
 * Leaf SqlNode carrying a SQL text fragment together with the placeholders found in it; text may
 * be empty but not null.
 */
package tgen.domain.sqlmap;

import java.util.List;

/**
 * SQL 텍스트 노드.
 * placeholders : 텍스트 안의 ParameterPlaceholder 목록(불변 복사본).
 */
public record SqlText(String text, List<ParameterPlaceholder> placeholders)
        implements SqlNode {

    public SqlText {
        if (text == null) {
            throw new IllegalArgumentException("text 는 null 일 수 없다");
        }
        if (placeholders == null) {
            throw new IllegalArgumentException("placeholders 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (ParameterPlaceholder placeholder : placeholders) {
            if (placeholder == null) {
                throw new IllegalArgumentException("placeholders 에 null 원소가 있다");
            }
        }
        // The record keeps an unmodifiable copy, so the caller's list can change afterwards
        // without affecting this node.
        placeholders = List.copyOf(placeholders);
    }

    @Override
    public <R> R accept(SqlNodeVisitor<R> visitor) {
        return visitor.visitText(this);
    }
}
