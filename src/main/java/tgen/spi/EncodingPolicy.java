/*
 * Tells source decoding which charset to use: a mode of explicit or automatic detection, the
 * configured charset, and an ordered list of candidates for detection.
 */
package tgen.spi;

import java.nio.charset.Charset;
import java.util.List;

/**
 * 인코딩 정책.
 *
 * @param mode       명시(EXPLICIT) 또는 자동판정(AUTO)
 * @param configured 구성된 인코딩(null 금지)
 * @param candidates 자동판정 후보 순서(빈 목록 가능. null 금지)
 */
public record EncodingPolicy(Mode mode, Charset configured, List<Charset> candidates) {

    public enum Mode {
        EXPLICIT,
        AUTO
    }

    public EncodingPolicy {
        if (mode == null) {
            throw new IllegalArgumentException("mode 는 null 일 수 없다");
        }
        if (configured == null) {
            throw new IllegalArgumentException("configured 는 null 일 수 없다");
        }
        if (candidates == null) {
            throw new IllegalArgumentException("candidates 는 null 일 수 없다(없으면 빈 목록)");
        }
        // List.copyOf keeps the candidate order, which is the order detection tries; an empty list
        // is accepted in either mode.
        for (Charset c : candidates) {
            if (c == null) {
                throw new IllegalArgumentException("candidates 에 null 원소가 있다");
            }
        }
        candidates = List.copyOf(candidates);
    }
}
