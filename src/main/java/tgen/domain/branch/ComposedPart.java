/*
 * Models one piece of a composed constant expression as a sealed choice of three records, so a
 * switch over parts can cover every case. Each record rejects null components, which lets
 * ComposedValue classify and template its parts without null checks.
 */
package tgen.domain.branch;

import tgen.domain.body.ConstantValue;
import tgen.domain.code.ValueProvenance;
import tgen.domain.common.Diagnostic;

/**
 * 조립 상수식의 부분 하나 — 정적 상수로 접힌 부분, 입력 경로로 얹을 수 있는 부분, 그 외의 모르는 부분.
 *
 * <p>판별된 종류: {@link FixedPart} / {@link InputPart} / {@link UnknownPart}.
 */
public sealed interface ComposedPart permits ComposedPart.FixedPart, ComposedPart.InputPart, ComposedPart.UnknownPart {

    /**
     * 정적 상수로 접힌 부분과 그 값의 출처.
     *
     * @param value 접힌 값
     * @param provenance 값의 출처
     */
    record FixedPart(ConstantValue value, ValueProvenance provenance) implements ComposedPart {
        /**
         * A fixed piece requires both its value and where that value came from; a value without
         * provenance is rejected.
         */
        public FixedPart {
            if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다");
            if (provenance == null) throw new IllegalArgumentException("provenance 는 null 일 수 없다");
        }
    }

    /**
     * 입력 경로로 얹을 수 있는 부분.
     *
     * @param path 그 입력의 경로
     */
    record InputPart(InputPath path) implements ComposedPart {
        public InputPart {
            if (path == null) throw new IllegalArgumentException("path 는 null 일 수 없다");
        }
    }

    /**
     * 나머지 부분 — 풀 수 없거나 모르는 것. 버리지 않고 "모른다"고 남긴다.
     *
     * @param sourceText 그 부분의 원문 표현
     * @param why 풀 수 없는 사유
     */
    record UnknownPart(String sourceText, Diagnostic why) implements ComposedPart {
        /**
         * An unresolvable piece keeps its source text and a diagnostic, so a composition with gaps
         * is still recorded in full.
         */
        public UnknownPart {
            if (sourceText == null) throw new IllegalArgumentException("sourceText 는 null 일 수 없다");
            if (why == null) throw new IllegalArgumentException("why 는 null 일 수 없다");
        }
    }
}
