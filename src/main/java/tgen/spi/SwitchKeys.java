/*
 * Observation of one switch: its line, form, constant keys and whether a default target exists.
 * The line must be non-negative, with 0 meaning unknown, so -1 throws; keys must be non-null
 * without null elements and are stored as an unmodifiable copy.
 */
package tgen.spi;

import java.util.List;

import tgen.domain.body.ConstantValue;

/**
 * switch 한 개의 관측.
 *
 * @param line 라인(0=모름)
 * @param form 관측 형태
 * @param keys 상수 키(없으면 빈 목록)
 * @param hasDefaultTarget default 분기가 있는가
 */
public record SwitchKeys(int line, SwitchForm form, List<ConstantValue> keys, boolean hasDefaultTarget) {

    public SwitchKeys {
        if (line < 0) throw new IllegalArgumentException("line 은 0 이상이어야 한다(0=모름): " + line);
        if (form == null) throw new IllegalArgumentException("form 은 null 일 수 없다");
        if (keys == null) throw new IllegalArgumentException("keys 는 null 일 수 없다(없으면 빈 목록)");
        for (ConstantValue k : keys)
            if (k == null) throw new IllegalArgumentException("keys 에 null 원소가 있다");
        keys = List.copyOf(keys);
    }
}
