/*
 * A case label is exactly one of two kinds. A constant label keeps its constant expression, and a
 * pattern label keeps only its source text. Each record rejects a missing value, and a pattern
 * label with empty text is refused as well.
 */
package tgen.domain.body;

/**
 * {@code case} 라벨.
 */
public sealed interface CaseLabel permits CaseLabel.ConstantLabel, CaseLabel.PatternLabel {

    /** 상수 라벨. {@code case ACTIVE:}·{@code case 3:}·{@code case "yes":} 등. {@code expr}는 상수 표현식이다. */
    record ConstantLabel(ExprNode expr) implements CaseLabel {
        public ConstantLabel {
            if (expr == null) {
                throw new IllegalArgumentException("expr 은 null 일 수 없다");
            }
        }
    }

    /**
     * 패턴 라벨. {@code case Req r when g:}·{@code case null:} 등.
     *
     * @param sourceText 라벨 소스(진단용)
     */
    record PatternLabel(String sourceText) implements CaseLabel {
        public PatternLabel {
            if (sourceText == null || sourceText.isEmpty()) {
                throw new IllegalArgumentException("sourceText 는 비어 있을 수 없다");
            }
        }
    }
}
