/*
 * What the JSON report rests on beyond a normal run: text from diagnostics and contributors is
 * escaped so that a JSON reader gets it back unchanged, and a failed write comes back as the WARN
 * OUT-REPORT-WRITE-FAILED diagnostic instead of an exception.
 */
package tgen.infra.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tgen.TestProjects;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.report.BranchLedger;
import tgen.domain.report.RunConservation;
import tgen.domain.report.RunReport;
import tgen.domain.report.RunStatus;
import tgen.spi.DimensionId;

class JsonReportWriterTest {

    private static final String TRICKY = "따옴표 \"q\" 역슬래시 \\ 줄\n탭\t제어\u0001 끝";

    private static RunReport report() {
        return new RunReport.Builder()
                .status(RunStatus.COMPLETED)
                .conservation(new RunConservation.Builder().build())
                .ledger(new BranchLedger.Builder().build())
                .diagnostics(List.of(new Diagnostic(Severity.WARN, ReasonCodes.OUT_WRITE_FAILED, TRICKY,
                        null, "s", List.of())))
                .frameworkProfile(List.of(TRICKY))
                .addDimensionSection(DimensionId.of("web"), List.of(TRICKY))
                .build();
    }

    @Test
    void textIsEscapedSoAJsonReaderGetsItBackUnchanged(@TempDir Path dir) {
        Path file = dir.resolve("nested/tgen-report.json");

        assertEquals(Optional.empty(), new JsonReportWriter().write(report(), file));

        TestProjects.Run py = TestProjects.exec("python3", "-c",
                "import json,sys\n"
                        + "d=json.load(open(sys.argv[1],encoding='utf-8'))\n"
                        + "got=[d['diagnostics']['items'][0]['message'],d['framework'][0],d['dimensions']['web'][0]]\n"
                        + "sys.exit(0 if got==[sys.argv[2]]*3 else 1)",
                file.toString(), TRICKY);
        assertEquals(0, py.code(), py.out());
    }

    @Test
    void aFailedWriteIsAWarnDiagnostic(@TempDir Path dir) {
        // The parent "folder" is a regular file, so the folders cannot be made.
        TestProjects.write(dir, "blocker", "x");

        Optional<Diagnostic> d = new JsonReportWriter().write(report(), dir.resolve("blocker/tgen-report.json"));

        assertTrue(d.isPresent());
        assertEquals(Severity.WARN, d.get().severity());
        assertEquals(ReasonCodes.OUT_REPORT_WRITE_FAILED, d.get().reason());
    }
}
