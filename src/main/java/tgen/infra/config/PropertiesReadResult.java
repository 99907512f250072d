/*
 * Holds the outcome of one properties read: the extracted entries and every diagnostic in the
 * reader's order. Callers decide success by whether any ERROR or FATAL is present, and firstError
 * picks the one to report.
 */
package tgen.infra.config;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Severity;
import tgen.domain.config.ConfigEntry;

/**
 * properties 읽기 결과 — 추출된 평탄 {@link ConfigEntry} 들 + 진단들.
 *
 * <p>ERROR·FATAL 진단이 하나라도 있으면 읽기 실패다 — 호출부({@code PropertiesConfigSource})가 첫 오류를
 * 실패로 변환한다.
 *
 * <p><b>불변식</b>: {@code entries}·{@code diagnostics} 는 방어적 복사·null 비허용.
 *
 * @param entries 추출된 평탄 설정 엔트리
 * @param diagnostics 읽기 진단(없으면 빈 목록)
 */
public record PropertiesReadResult(List<ConfigEntry> entries, List<Diagnostic> diagnostics) {

    /**
     * @throws IllegalArgumentException 인자가 null
     */
    public PropertiesReadResult {
        if (entries == null) throw new IllegalArgumentException("entries 는 null 일 수 없다");
        if (diagnostics == null) throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
        // List.copyOf makes unmodifiable snapshots, so later changes to the caller's lists do not
        // show here; it also throws on null elements.
        entries = List.copyOf(entries);
        diagnostics = List.copyOf(diagnostics);
    }

    /** ERROR·FATAL 이 하나라도 있으면 읽기 실패(R6-3). */
    public boolean hasError() {
        for (Diagnostic d : diagnostics) {
            if (d.severity() == Severity.ERROR || d.severity() == Severity.FATAL) return true;
        }
        return false;
    }

    /** 첫 ERROR·FATAL 진단(호출부가 ConfigReadException 으로 변환하는 데 쓴다), 없으면 {@code null}. */
    public Diagnostic firstError() {
        for (Diagnostic d : diagnostics) {
            // Returns the earliest failing diagnostic in list order, so a lower-severity
            // diagnostic placed before it is skipped.
            if (d.severity() == Severity.ERROR || d.severity() == Severity.FATAL) return d;
        }
        return null;
    }
}
