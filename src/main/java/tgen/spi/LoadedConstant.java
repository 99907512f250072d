/*
 * Pairs a loaded constant value with the line it came from, where 0 means the line is unknown.
 */
package tgen.spi;

import tgen.domain.body.ConstantValue;

/**
 * 로드된 상수와 그 위치.
 *
 * @param line  라인 번호(>= 0, 0=모름)
 * @param value 로드된 상수 값(null 금지)
 */
public record LoadedConstant(int line, ConstantValue value) {

    public LoadedConstant {
        if (line < 0) {
            throw new IllegalArgumentException("line 은 0 이상이어야 한다(0=모름): " + line);
        }
        if (value == null) {
            throw new IllegalArgumentException("value 는 null 일 수 없다");
        }
    }
}
