/*
 * Finds and reads SQL map documents, then builds a statement index and per-statement branch
 * analyses from them. Mapper locations and config locations are merged into one list and searched
 * under a single root. Every located resource goes through the reader registry. Readable documents
 * are kept, while every other outcome is counted by reason and kept as a diagnostic. A shared
 * anyUnread flag records whether any resource failed or was read incompletely, and it is passed
 * into the index. The index and the branch map are then stored as two slots. Before all that, and
 * even with no SQL map location, the web.xml files under web.descriptor.locations are read into
 * servlet mappings for the web dimension.
 */
package tgen.app.stage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.algo.sqlmap.SqlStatementBranchAnalyzer;
import tgen.algo.sqlmap.StatementIndex;
import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.branch.BranchAnalysis;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.sqlmap.SqlMapDocument;
import tgen.domain.sqlmap.StatementId;
import tgen.domain.web.ServletMapping;
import tgen.spi.LocatedResources;
import tgen.spi.ResourceLocator;
import tgen.spi.SqlMapReaderRegistry;
import tgen.spi.SqlResource;
import tgen.spi.WebDescriptorReader;
import tgen.spi.WebDescriptorResource;

/**
 * S7 자원 읽기 단계. {@code sqlMap.mapperLocations} ∪ {@code sqlMap.configLocations}(빈 항목 제외)를
 * {@link ResourceLocator}로 찾아 {@link SqlMapReaderRegistry}로 읽는다. 탐색 루트는
 * {@code input.baseDir}가 있으면 workDir 기준으로 푼 경로, 없으면 workDir이다.
 *
 * <p>위치 목록이 비면 탐색을 하지 않고 빈 결과로 성공한다.</p>
 *
 * <p>읽은 문서로 {@link StatementIndex}를 만들어 슬롯에 싣고, 그 색인에 대해
 * {@link SqlStatementBranchAnalyzer}를 1회 돌려 문장별 분기 분석을 같은 단계에서 산정한다.
 * 읽지 못했거나 불완전한 문서가 하나라도 있으면 색인에 그 사실을 알린다.</p>
 *
 * <p>Unsupported/Failed/Unresolved 결과는 사유별로 집계하고 진단으로 보존한다.</p>
 *
 * <p>{@code web.descriptor.locations} 의 web.xml 은 SQL 맵 위치가 없어도 {@link WebDescriptorReader}로 읽어
 * 서블릿 매핑 슬롯에 싣는다. 못 찾은 위치는 WEB_DESCRIPTOR_NOT_FOUND, 못 읽은 파일은
 * WEB_DESCRIPTOR_READ_FAILED 진단이 된다.</p>
 */
public final class ReadResourcesStage implements PipelineStage {

    private final ResourceLocator locator;
    private final SqlMapReaderRegistry registry;
    private final WebDescriptorReader webReader;

    public ReadResourcesStage(final ResourceLocator locator, final SqlMapReaderRegistry registry,
            final WebDescriptorReader webReader) {
        if (locator == null || registry == null || webReader == null) {
            throw new IllegalArgumentException("locator·registry·webReader 는 null 일 수 없다");
        }
        this.locator = locator;
        this.registry = registry;
        this.webReader = webReader;
    }

    @Override
    public StageId id() { return StageId.S7; }

    @Override
    public Granularity granularity() { return Granularity.RUN; }

    @Override
    public StageResult execute(final RunContext ctx) {
        final GeneratorConfig config = ctx.get(Slots.CONFIG);
        final Path workDir = ctx.request().workDir();
        final GeneratorConfig.SqlMapConfig sql = config.sqlMap();
        // web.xml diagnostics come first in this stage's list, and they are kept on the early
        // return below too.
        final List<Diagnostic> diagnostics = new ArrayList<>();
        ctx.put(Slots.SERVLET_MAPPINGS, readServletMappings(config, workDir, diagnostics), id());

        // Mapper locations come first, then config locations. Duplicates are kept and passed to
        // the locator as given.
        final List<String> locations = new ArrayList<>();
        locations.addAll(sql.mapperLocations());
        locations.addAll(sql.configLocations());
        // Null and whitespace-only entries are dropped here so they never reach the locator.
        locations.removeIf(s -> s == null || s.isBlank());

        if (locations.isEmpty()) {
            // This early return stores neither STATEMENT_INDEX nor SQL_BRANCHES, so later readers
            // see those slots unset rather than empty.
            return new StageResult(id(), 0, 0, Map.of(), diagnostics);
        }

        final Path base = resolveBase(workDir, config.input().baseDir());
        // The locator gets exactly one root. Roots it cannot find come back in missingRoots.
        final LocatedResources located = locator.locate(List.of(base), locations);
        if (located.resources().isEmpty()) {
            diagnostics.add(diag(Severity.WARN, ReasonCodes.IN_SQLMAP_ZERO_FILES,
                    "SqlMap 위치 " + locations + " 에 맞는 파일이 0 개다(0건 경보) — 위치와 기준 디렉터리를 확인하라.",
                    String.join(",", locations)));
        }

        final List<SqlMapDocument> documents = new ArrayList<>();
        final Map<ReasonCode, Integer> dropped = new LinkedHashMap<>();
        // Set by any incomplete document and by every non-Ok outcome except an XML that is no SQL
        // map at all. Once true it stays true for the rest of the loop.
        boolean anyUnread = false;
        for (final SqlResource res : located.resources()) {
            final Outcome<SqlMapDocument> out = registry.read(res);
            if (out instanceof Outcome.Ok<SqlMapDocument> ok) {
                final SqlMapDocument doc = ok.value();
                documents.add(doc);
                // An incomplete document is still kept for the index and counts as accepted. Only
                // its gaps are added as diagnostics, and nothing is added to dropped for it.
                if (doc.completeness() != Analyzed.Completeness.COMPLETE) {
                    // 불완전하게 읽힌 문서 — 문장 색인을 완전하다고 볼 수 없다.
                    anyUnread = true;
                    diagnostics.addAll(doc.gaps());
                }
            } else if (out instanceof Outcome.Unsupported<SqlMapDocument> u) {
                // A config file (sqlMapConfig, configuration) or any other non-SQL-map XML is
                // skipped, but it is no unread mapper, so the index can still say NotFound.
                if (!ReasonCodes.SQL_NOT_SQLMAP.equals(u.why().reason())) {
                    anyUnread = true;
                }
                // The drop count is keyed by the reason inside the outcome's own diagnostic, so
                // different reasons from one reader are counted apart.
                bump(dropped, u.why().reason());
                diagnostics.add(u.why());
            } else if (out instanceof Outcome.Failed<SqlMapDocument> f) {
                anyUnread = true;
                bump(dropped, f.why().reason());
                diagnostics.add(f.why());
            } else if (out instanceof Outcome.Unresolved<SqlMapDocument> ur) {
                anyUnread = true;
                bump(dropped, ur.why().reason());
                diagnostics.add(ur.why());
            } else {
                // 알려진 Outcome 4갈래 밖 — 문서를 못 찾은 것으로 진단하고 건너뜀.
                anyUnread = true;
                bump(dropped, ReasonCodes.IN_PATH_MISSING);
                diagnostics.add(diag(Severity.WARN, ReasonCodes.IN_PATH_MISSING,
                        "SqlMap 문서를 못 찾음: " + res.path(), res.path()));
            }
        }
        // Missing roots yield INFO diagnostics only. They do not set anyUnread and are not counted
        // in dropped.
        for (final Path miss : located.missingRoots()) {
            diagnostics.add(diag(Severity.INFO, ReasonCodes.IN_SOURCE_ROOT_MISSING,
                    "자원 루트가 존재하지 않음: " + miss, miss.toString()));
        }

        final StatementIndex index = new StatementIndex(documents, anyUnread);
        // The analyzer sees the same document list and index that are stored, so branch keys refer
        // to statements in that index.
        Map<StatementId, BranchAnalysis> sqlBranches = new SqlStatementBranchAnalyzer().analyze(documents, index);
        ctx.put(Slots.STATEMENT_INDEX, index, id());
        ctx.put(Slots.SQL_BRANCHES, sqlBranches, id());
        // Candidates are located resources and accepted are documents read, incomplete ones
        // included. For example, 5 located, 1 Failed and 1 incomplete give 5 candidates and 4
        // accepted.
        return new StageResult(id(), located.resources().size(), documents.size(), dropped, diagnostics);
    }

    /** 위치마다 web.xml 을 찾아 읽는다 — 아무 파일도 없는 위치는 NOT_FOUND, 리더의 실패는 그 진단 그대로. */
    private List<ServletMapping> readServletMappings(final GeneratorConfig config, final Path workDir,
            final List<Diagnostic> diagnostics) {
        final Path base = resolveBase(workDir, config.input().baseDir());
        final List<ServletMapping> mappings = new ArrayList<>();
        for (final String location : config.web().descriptorLocations()) {
            if (location == null || location.isBlank()) {
                continue;
            }
            final List<SqlResource> found = locator.locate(List.of(base), List.of(location)).resources();
            if (found.isEmpty()) {
                diagnostics.add(diag(Severity.WARN, ReasonCodes.WEB_DESCRIPTOR_NOT_FOUND,
                        "web.xml 을 찾지 못함: " + location, location));
            }
            for (final SqlResource res : found) {
                final Analyzed<List<ServletMapping>> read =
                        webReader.read(new WebDescriptorResource(res.path(), res.content()));
                mappings.addAll(read.value());
                diagnostics.addAll(read.gaps());
            }
        }
        return List.copyOf(mappings);
    }

    private static Path resolveBase(final Path workDir, final String baseDir) {
        // An empty baseDir returns workDir untouched, not absolutised. Path.resolve replaces
        // workDir entirely when baseDir is absolute.
        return baseDir == null || baseDir.isEmpty()
                ? workDir
                : workDir.resolve(baseDir).toAbsolutePath().normalize();
    }

    private static void bump(final Map<ReasonCode, Integer> dropped, final ReasonCode code) {
        // Starts a reason at 1 on first sight and adds 1 on each repeat.
        dropped.merge(code, 1, Integer::sum);
    }

    private static Diagnostic diag(final Severity sev, final ReasonCode code, final String msg, final String subject) {
        return new Diagnostic(sev, code, msg, null, subject, List.of());
    }
}
