/*
 * Turns a RunReport into a fixed-order plain-text report and writes it to a file as UTF-8. render
 * builds the whole text in memory: it first derives metrics with ReportMetrics.of and a
 * reason-code tally with ReasonCodeCensus.census, then appends fifteen numbered sections that draw
 * on those results and on the report's own lists and counters. write calls render before it
 * touches the disk, and turns any IOException into a returned WARN diagnostic rather than an
 * exception.
 */
package tgen.infra.report;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.code.ParseStatus;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.report.ClassResult;
import tgen.domain.report.ConservationViolation;
import tgen.domain.report.ExclusionRecord;
import tgen.domain.report.ReasonCodeCensus;
import tgen.domain.report.ReportMetrics;
import tgen.domain.report.RunReport;
import tgen.spi.CacheStats;
import tgen.spi.ReportWriter;

/**
 * 산출 포맷터 — 텍스트 구현 (인프라, {@link ReportWriter}).
 *
 * <p>보고서를 15섹션으로 <b>순서대로</b> 출력한다(1 요약·2 유효 설정·3 프레임워크 프로파일·4 입력
 * 처리·5 대상과 제외·6 분기 케이스 장부·7 타입 해석·8 SqlMap 연결·9 대체값과 TODO·10 쓰기
 * 결과(클래스별)·11 테스트 클래스패스 안내·12 진단 전수 census·13 단계별 처리·14 캐시·15 웹).
 * 내용이 빈 항목도 생략하지 않고 한 줄로 표시한다.
 *
 * <p>쓰기 중 {@link IOException} 은 {@link Diagnostic}({@code OUT-REPORT-WRITE-FAILED})으로 바꿔
 * {@code write} 의 반환값으로 돌려준다. {@link #render(RunReport)}는 파일 쓰기와 분리된 <b>순수
 * 문자열</b>을 돌려줘 테스트가 디스크 없이 단정 가능.
 */
public final class TextReportWriter implements ReportWriter {

    @Override
    public String format() {
        return "text";
    }

    @Override
    public Optional<Diagnostic> write(RunReport report, Path outFile) {
        if (report == null || outFile == null) {
            throw new IllegalArgumentException("report·outFile 은 null 일 수 없다");
        }
        // Rendering happens outside the try, so an exception thrown while building the text
        // propagates instead of becoming a diagnostic; only directory creation and the file write
        // are caught.
        String text = render(report);
        return writeUtf8(text, outFile);
    }

    /** 렌더된 리포트를 UTF-8 로 쓴다 — {@link JsonReportWriter} 도 같은 쓰기를 쓴다. */
    static Optional<Diagnostic> writeUtf8(String text, Path outFile) {
        try {
            Path abs = outFile.toAbsolutePath().normalize();
            // Parent directories are created first so that a nested output path such as
            // out/report/run.txt works on a fresh tree; createDirectories does nothing when they
            // already exist.
            if (abs.getParent() != null) {
                Files.createDirectories(abs.getParent());
            }
            // With no open options, Files.write creates the file or truncates an existing one, so
            // an earlier report at the same path is overwritten.
            Files.write(abs, text.getBytes(StandardCharsets.UTF_8));
            // An empty Optional means success; a present one carries the failure diagnostic.
            return Optional.empty();
        } catch (IOException e) {
            // 쓰기 예외는 던지지 않고 OUT-REPORT-WRITE-FAILED 진단으로 돌려준다.
            return Optional.of(
                    new Diagnostic(
                            Severity.WARN,
                            ReasonCodes.OUT_REPORT_WRITE_FAILED,
                            "리포트 파일 쓰기 실패(" + e.getClass().getSimpleName() + "): " + outFile,
                            null,
                            "",
                            List.of()));
        }
    }

    /** 파일 쓰기와 분리된 순수 렌더 — 테스트가 디스크 없이 단정. 15섹션 순서. */
    public static String render(RunReport r) {
        // Metrics and census are computed once and reused by several sections, so the summary and
        // the later sections print counts from the same values.
        ReportMetrics.Metrics m = ReportMetrics.of(r);
        ReasonCodeCensus.Census census = ReasonCodeCensus.census(r.diagnostics());
        // The initial 4096 capacity is only a sizing hint; the builder grows as needed for long
        // diagnostic lists.
        StringBuilder sb = new StringBuilder(4096);
        // ── 타이틀 ──
        sb.append("tgen 실행 리포트 (텍스트)\n").append("================================\n\n");
        // ── 1. 요약 ──
        sb.append("1. 요약\n");
        sb.append("  상태: ").append(r.status()).append('\n');
        sb.append("  대상 타입: ").append(m.targetTypes()).append(" / 대상 메소드: ").append(m.targetMethods()).append('\n');
        sb.append("  생성 테스트 클래스: ").append(m.generatedTestClasses()).append(" / 테스트 메소드: ").append(m.generatedTestMethods()).append('\n');
        // This line states the ledger balance, for example 10 = 6 + 3 + 1 for 10 enumerated cases
        // split into generated, placeholder and not-analyzed.
        sb.append("  분기 케이스 ").append(m.enumeratedCases())
                .append(" = 생성 ").append(m.generatedCases())
                .append(" + 자리표시 ").append(m.placeholderCases())
                .append(" + 분석 못 함 ").append(m.notAnalyzedCases()).append('\n');
        sb.append("  미해석 타입: ").append(m.unresolvedTypes()).append(" / 미연결 호출: ").append(m.unlinkedCalls())
                .append(" / 잘린 조합: ").append(m.truncatedCombos()).append(" / 대체값(null+TODO): ").append(m.substitutionTodos()).append('\n');
        sb.append("  쓰기 실패: ").append(m.writeFailures()).append(" / 쓰기 건너뜀: ").append(m.writeSkipped())
                .append(" / 경고: ").append(m.warnings()).append(" / 오류: ").append(m.errors()).append('\n');
        // checkConservation returns one entry per failed equation; an empty list prints the line
        // saying the equations hold, otherwise each violation shows its equation with the expected
        // total against the actual sum, such as 10 != 9.
        List<ConservationViolation> viol = r.checkConservation();
        if (viol.isEmpty()) {
            sb.append("  보존식: 성립(전 등식·장부 C=G+H+A)\n");
        } else {
            sb.append("  보존식: 위반 ").append(viol.size()).append("건(내부 오류 — 건수 불일치)\n");
            for (ConservationViolation v : viol) {
                sb.append("    - [").append(v.equation()).append("] 전체 ").append(v.expected()).append(" != 합 ").append(v.actual()).append('\n');
            }
        }
        // Zero-count alarms are drawn from the same diagnostics that section 12 lists, so such a
        // diagnostic appears in both places.
        List<String> alarms = zeroAlarms(r.diagnostics());
        if (alarms.isEmpty()) {
            sb.append("  0건 경보: 없음\n");
        } else {
            sb.append("  0건 경보:\n");
            for (String a : alarms) {
                sb.append("    - ").append(a).append('\n');
            }
        }
        sb.append('\n');
        // ── 2. 유효 설정 — 출처 전수는 --print-config 출력 ──
        sb.append("2. 유효 설정\n");
        sb.append("  (유효 설정의 출처 전수는 --print-config 출력이 정본이다)\n\n");
        // ── 3. 프레임워크 프로파일 ──
        sb.append("3. 프레임워크 프로파일\n");
        // Empty sections still print a placeholder line, so every section appears in every report.
        if (r.frameworkProfile().isEmpty()) {
            sb.append("  (근거 없음)\n");
        } else {
            for (String p : r.frameworkProfile()) {
                sb.append("  - ").append(p).append('\n');
            }
        }
        sb.append('\n');
        // ── 4. 입력 처리 ──
        sb.append("4. 입력 처리\n");
        // Per-status file counts are printed through stringifyParse, in the map's own iteration
        // order.
        sb.append("  발견 파일 ").append(r.conservation().discoveredFiles())
                .append(" (상태별 ").append(stringifyParse(r.conservation().filesByStatus())).append(")\n\n");
        // ── 5. 대상과 제외 ──
        sb.append("5. 대상과 제외\n");
        sb.append("  대상 타입 ").append(m.targetTypes())
                .append(" / 대상 메소드 ").append(m.targetMethods()).append('\n');
        // The exclusion count comes before the records, and each record shows level, subject,
        // reason code and detail.
        sb.append("  제외 기록: ").append(r.exclusions().size()).append('\n');
        for (ExclusionRecord ex : r.exclusions()) {
            sb.append("    - [").append(ex.level()).append("] ").append(ex.subject())
                    .append("  (").append(ex.reason().code()).append(") ").append(ex.detail()).append('\n');
        }
        sb.append('\n');
        // ── 6. 분기 케이스 장부 ──
        sb.append("6. 분기 케이스 장부\n");
        sb.append("  열거 ").append(m.enumeratedCases())
                .append(" = 생성 ").append(m.generatedCases())
                .append(" + 자리표시 ").append(m.placeholderCases())
                .append(" + 분석 못 함 ").append(m.notAnalyzedCases()).append("  (C=G+H+A)\n");
        sb.append("  처분별: ").append(r.ledger().countsByDisposition()).append('\n');
        sb.append('\n');
        // ── 7. 타입 해석 ──
        sb.append("7. 타입 해석\n");
        sb.append("  미해석 타입 진단: ").append(m.unresolvedTypes()).append('\n');
        // Only diagnostics whose reason code begins with TYPE- are listed under this section, in
        // the order of the diagnostic list.
        appendDiagsWithPrefix(sb, r.diagnostics(), "TYPE-");
        sb.append('\n');
        // ── 8. SqlMap 연결 ──
        sb.append("8. SqlMap 연결\n");
        // Zero recognized calls replaces the breakdown with a single line; otherwise the
        // recognized count is shown as linked plus unlinked.
        if (m.recognizedCalls() == 0) {
            sb.append("  인식한 문장 호출 0 (SqlMap 없음 또는 호출 없음)\n");
        } else {
            sb.append("  인식 ").append(m.recognizedCalls()).append(" = 연결 ").append(m.linkedCalls())
                    .append(" + 미연결 ").append(m.unlinkedCalls()).append('\n');
        }
        sb.append('\n');
        // ── 9. 대체값과 TODO ──
        sb.append("9. 대체값과 TODO\n");
        sb.append("  대체값(null+TODO) ").append(m.substitutionTodos()).append(" / 잘린 케이스 ").append(m.truncatedCombos()).append('\n');
        sb.append('\n');
        // ── 10. 쓰기 결과(클래스별) ──
        sb.append("10. 쓰기 결과(클래스별)\n");
        // The label states that the per-status write counts sum to the planned test-class count;
        // both numbers are printed here and the code does not compare them.
        sb.append("  쓰기 상태별: ").append(r.conservation().writesByStatus())
                .append("  (계획 ").append(m.plannedTestClasses()).append(" = 상태별 합)\n");
        for (ClassResult c : r.classes()) {
            // A class without a test class prints (없음) in place of the test class name.
            sb.append("  - ").append(c.target().sourceName()).append(" → ")
                    .append(c.testClass().map(t -> t.sourceName()).orElse("(없음)"))
                    .append("  상태=").append(c.status())
                    .append("  쓰기=").append(c.write().status())
                    .append("  테스트케이스=").append(c.testCases())
                    .append("  대상메소드=").append(c.targetMethods()).append('\n');
        }
        sb.append('\n');
        // ── 11. 테스트 클래스패스 안내 ──
        sb.append("11. 테스트 클래스패스 안내\n");
        // An empty classpath hint list prints (안내 없음) rather than leaving the section blank.
        if (r.testClasspath().isEmpty()) {
            sb.append("  (안내 없음)\n");
        } else {
            for (String t : r.testClasspath()) {
                sb.append("  - ").append(t).append('\n');
            }
        }
        sb.append('\n');
        // ── 12. 진단 전수(census) ──
        sb.append("12. 진단 전수 (").append(r.diagnostics().size()).append("건, 사유 코드 census)\n");
        // When the census reports itself incomplete, it prints the unregistered codes it collected
        // in place of the completeness text.
        sb.append("  census 완전성: ")
                .append(census.isComplete() ? "완전(합=진단 수, 미등록 0)" : "불완전 — 미등록 " + census.unknownCodes())
                .append('\n');
        sb.append("  사유 코드별 건수: ").append(census.countsByCode()).append('\n');
        for (Diagnostic d : r.diagnostics()) {
            sb.append("  - ").append(d.severity()).append(' ').append(d.reason().code())
                    .append("  ").append(d.message());
            // The subject bracket is appended only when the subject is non-empty.
            if (!d.subject().isEmpty()) {
                sb.append("  [").append(d.subject()).append(']');
            }
            sb.append('\n');
        }
        sb.append('\n');
        // ── 13. 단계별 처리 ──
        sb.append("13. 단계별 처리\n");
        // Stage inputs and outputs are printed as their toString produces them.
        sb.append("  입력: ").append(r.counters().stageInputs()).append('\n');
        sb.append("  출력: ").append(r.counters().stageOutputs()).append('\n');
        sb.append('\n');
        // ── 14. 캐시 ──
        sb.append("14. 캐시\n");
        // State is LOADED, EMPTY, DISCARDED (with the STORE-CACHE-* reason) or DISABLED (mode off);
        // the units add up as hits plus the four re-analysis causes.
        if (r.cacheStats().isEmpty()) {
            sb.append("  캐시를 열지 않음\n");
        } else {
            CacheStats cs = r.cacheStats().get();
            sb.append("  모드 ").append(r.cacheMode()).append(" / 상태 ").append(cs.state())
                    .append(cs.discardReason().isEmpty() ? "" : " (" + cs.discardReason() + ")")
                    .append(" / 파일 ").append(cs.cacheBytes()).append(" 바이트, ").append(cs.cacheRows()).append(" 행\n");
            sb.append("  단위 ").append(cs.totalUnits()).append(" = 적중 ").append(cs.hits())
                    .append(" + 변경 ").append(cs.reanalyzedSelf()).append(" + 신규 ").append(cs.reanalyzedNew())
                    .append(" + 의존 변경 ").append(cs.reanalyzedDependency())
                    .append(" + 미완결 ").append(cs.reanalyzedIncomplete())
                    .append(" / 삭제 ").append(cs.deletedUnits()).append('\n');
        }
        sb.append('\n');
        // ── 15. 웹 ──
        sb.append("15. 웹\n");
        List<String> dimLines = new ArrayList<>();
        // Lines from every dimension section are flattened in the map's iteration order; if
        // together they hold no lines, including when the map is empty, the fixed off-mode line is
        // printed instead.
        for (List<String> lines : r.dimensionSections().values()) {
            dimLines.addAll(lines);
        }
        if (dimLines.isEmpty()) {
            sb.append("  웹 테스트 미생성(web.test.mode=off)\n");
        } else {
            for (String d : dimLines) {
                sb.append("  ").append(d).append('\n');
            }
        }
        // Unlike the earlier sections, the last one is not followed by a blank line.
        return sb.toString();
    }

    /** prefix 로 시작하는 사유 코드 진단만 골라 불릿으로 덧붙인다. */
    private static void appendDiagsWithPrefix(StringBuilder sb, List<Diagnostic> diags, String prefix) {
        // Diagnostics are scanned in list order and are not sorted, so this section follows the
        // order of the report's diagnostic list.
        for (Diagnostic d : diags) {
            if (d.reason().code().startsWith(prefix)) {
                sb.append("    - ").append(d.reason().code()).append("  ")
                        .append(d.message());
                if (!d.subject().isEmpty()) {
                    sb.append("  [").append(d.subject()).append(']');
                }
                sb.append('\n');
            }
        }
    }

    /**
     * Relies on Map.toString, which gives a {key=value, ...} form whose order follows the map
     * implementation.
     */
    private static String stringifyParse(Map<ParseStatus, Integer> m) {
        return m.toString();
    }

    /**
     * 0건 경보 — 조용한 실패를 드러내기 위해 0건 계열 사유 코드(입력·타입·대상 0건, 생성 0건,
     * 와일드카드 0 일치, 낮은 분석률, SqlMap 문장·연결·파일 0건, 웹 진입점 없음)의 진단을 모은다.
     * {@link JsonReportWriter} 도 같은 줄을 쓴다(패키지 공개).
     */
    static List<String> zeroAlarms(List<Diagnostic> diags) {
        ArrayList<String> out = new ArrayList<>();
        for (Diagnostic d : diags) {
            String code = d.reason().code();
            // Matching compares exact code strings, and each matching diagnostic becomes one
            // "SEVERITY CODE: message" line, in the order of the diagnostic list.
            if (code.equals("IN-NO-SOURCES")
                    || code.equals("IN-ZERO-TYPES")
                    || code.equals("IN-ZERO-TARGETS")
                    || code.equals("OUT-ZERO-GENERATED")
                    || code.equals("IN-WILDCARD-ZERO-MATCH")
                    || code.equals("IN-LOW-ANALYSIS-RATE")
                    || code.equals("SQL-NO-STATEMENTS")
                    || code.equals("LINK-ZERO-LINKED")
                    || code.equals("IN-SQLMAP-ZERO-FILES")
                    || code.equals("WEB-NO-ENTRYPOINT")) {
                out.add(d.severity() + " " + code + ": " + d.message());
            }
        }
        return out;
    }

}
