/*
 * Describes one switch case shared by switch statements and switch expressions, holding labels, an
 * optional guard, a body block and a fall-through flag; the constructor enforces non-null parts.
 */
package tgen.domain.body;

import java.util.List;
import java.util.Optional;

/**
 * switch 의 한 케이스(표현식·구문 공용).
 * <p>default 가 아닌 케이스는 라벨이 하나 이상이어야 한다.
 */
public record SwitchCase(List<CaseLabel> labels, boolean isDefault,
                         Optional<ExprNode> guard,
                         BlockStmt body, boolean fallsThrough) {
    public SwitchCase {
        if (labels == null) {
            throw new IllegalArgumentException("labels 는 null 일 수 없다");
        }
        for (CaseLabel label : labels) {
            if (label == null) {
                throw new IllegalArgumentException("labels 에 null 원소가 있다");
            }
        }
        if (guard == null) {
            throw new IllegalArgumentException("guard 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (body == null) {
            throw new IllegalArgumentException("body 는 null 일 수 없다");
        }
        // Only a default case may have no labels: isDefault false with an empty list throws, while
        // isDefault true with an empty list is accepted.
        if (!isDefault && labels.isEmpty()) {
            throw new IllegalArgumentException("default 가 아닌 case 는 라벨이 1개 이상이어야 한다");
        }
        labels = List.copyOf(labels);
    }
}
