/*
 * Carries what the command line supplies for configuration loading: config files in the order
 * given, an optional format hint and raw -D overrides. The compact constructor rejects null lists,
 * a null hint and null elements, then stores unmodifiable copies, so later changes to the caller's
 * lists do not reach the record.
 */
package tgen.cli;

import java.util.List;
import java.util.Optional;

/**
 * 명령행에서 만든 설정 로딩 요청.
 *
 * <p>설정 파일 목록과 {@code -D} 키-값 목록을 따로 둔다.</p>
 *
 * @param configFiles     설정 파일 경로(명령행 순서 누적)
 * @param formatHint      {@code --config-format} 값(없으면 Optional.empty)
 * @param overrides       {@code -D<key>=<value>} 에서 추출한 명시 키-값
 */
public record RunRequest(
        List<String> configFiles,
        Optional<String> formatHint,
        List<String> overrides
) {
    public RunRequest {
        if (configFiles == null) {
            throw new IllegalArgumentException("configFiles 는 null 일 수 없다(없으면 빈 목록)");
        }
        if (formatHint == null) {
            throw new IllegalArgumentException("formatHint 는 null 일 수 없다(없으면 Optional.empty)");
        }
        if (overrides == null) {
            throw new IllegalArgumentException("overrides 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Null elements are checked by hand because List.copyOf would throw NullPointerException
        // on them; this way every bad input gets IllegalArgumentException.
        for (String f : configFiles) {
            if (f == null) {
                throw new IllegalArgumentException("configFiles 에 null 원소가 있다");
            }
        }
        for (String o : overrides) {
            if (o == null) {
                throw new IllegalArgumentException("overrides 에 null 원소가 있다");
            }
        }
        configFiles = List.copyOf(configFiles);
        overrides = List.copyOf(overrides);
    }
}
