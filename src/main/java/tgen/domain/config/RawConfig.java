/*
 * Holds configuration entries in input order together with a format string.
 */
package tgen.domain.config;

import java.util.List;

/** 읽어 들인 설정 엔트리 목록과 그 포맷.
 *
 * <p>entries·원소·format은 null 불가이고 entries는 불변으로 복사한다. 포맷을 모르면 format은 빈 문자열이다. */
public record RawConfig(List<ConfigEntry> entries, String format) {
    public RawConfig {
        if (entries == null) throw new IllegalArgumentException("entries 는 null 일 수 없다(없으면 빈 목록)");
        // Elements are checked before List.copyOf so a null entry yields an
        // IllegalArgumentException, not a NullPointerException.
        for (ConfigEntry e : entries) {
            if (e == null) throw new IllegalArgumentException("entries 에 null 원소가 있다");
        }
        if (format == null) throw new IllegalArgumentException("format 은 null 일 수 없다(모르면 \"\")");
        entries = List.copyOf(entries);
    }
}
