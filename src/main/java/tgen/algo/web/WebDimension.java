/*
 * Plugs web test generation into the dimension SPI, enabled unless the configured web mode is
 * "off". Each contribute call scans every project source type with WebEntryPointRecognizer to list
 * controller classes. The first and last of these act as head and tail anchors, so project-wide
 * summaries and session-store detection are reported exactly once. When the target itself has
 * entry points, WebCaseSynthesizer turns them into cases and methods, using parameters assembled
 * from the web config. Their web dispositions are folded into ledger dispositions and per-class
 * counts.
 */
package tgen.algo.web;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import tgen.algo.codegen.JUnit4Dialect;
import tgen.algo.codegen.JUnitDialect;
import tgen.algo.codegen.JupiterDialect;
import tgen.algo.framework.SessionCacheDetector;
import tgen.algo.framework.SessionCacheFacts;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.Disposition;
import tgen.domain.code.AnnotationUse;
import tgen.domain.code.MethodModel;
import tgen.domain.code.TypeModel;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.QualifiedName;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.framework.SessionCacheProfile;
import tgen.domain.framework.Versioned;
import tgen.domain.web.WebDisposition;
import tgen.domain.web.WebTestCase;
import tgen.spi.ContributedCase;
import tgen.spi.ContributionStatus;
import tgen.spi.DimensionClassStats;
import tgen.spi.DimensionContext;
import tgen.spi.DimensionContribution;
import tgen.spi.DimensionId;
import tgen.spi.GenerationDimension;
import tgen.spi.PlanFragment;

/**
 * 웹 차원. {@code web.test.mode} 가 {@code off} 가 아니면 활성화된다.
 *
 * <p>대상 클래스에 웹 진입점이 있으면 그 진입점들의 웹 케이스·테스트 메소드를 기여한다.
 * 선두 앵커 클래스는 웹 설정 요약을, 꼬리 앵커 클래스는 세션·캐시 서버 사용 감지 결과를 보고한다.
 */
public final class WebDimension implements GenerationDimension {

    @Override
    public DimensionId id() {
        return DimensionId.WEB;
    }

    /** 보존 진단 접두. */
    @Override
    public String ledgerConservationPrefix() {
        return "웹 처분(장부): 진입점 장부 행";
    }

    @Override
    public boolean enabled(GeneratorConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config 는 null 일 수 없다");
        }
        String m = config.web().testMode();
        // The mode is trimmed and compared case-insensitively, so " OFF" disables too; a null mode
        // also disables.
        return m != null && !"off".equalsIgnoreCase(m.trim());
    }

    @Override
    public DimensionContribution contribute(DimensionContext ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("ctx 는 null 일 수 없다");
        }
        GeneratorConfig config = ctx.config();
        String webMode = config.web().testMode();

        // 프로젝트 전체에서 진입점을 가진 클래스를 모은다(없으면 앵커는 첫 소스 타입).
        WebEntryPointRecognizer recognizer = new WebEntryPointRecognizer();
        // The target's entry points drive synthesis; the project loop below only finds anchors and
        // the global total, and it reruns on every call so all targets see the same controller
        // list.
        List<tgen.domain.web.WebEntryPoint> eps = recognizer.recognize(ctx.targetModel(), ctx.servletMappings()).value();
        List<QualifiedName> controllers = new ArrayList<>();
        int globalEntryPointTotal = 0;
        // The controller order follows the iteration order of sourceTypes(); the anchors below are
        // only consistent across targets if that order is stable.
        for (Map.Entry<QualifiedName, TypeModel> e : ctx.project().sourceTypes().entrySet()) {
            List<tgen.domain.web.WebEntryPoint> te = recognizer.recognize(e.getValue(), ctx.servletMappings()).value();
            if (!te.isEmpty()) {
                controllers.add(e.getKey());
                globalEntryPointTotal += te.size();
            }
        }
        QualifiedName target = ctx.target();
        boolean thisIsController = !eps.isEmpty();
        // 설정 요약은 선두 앵커에서만, 세션·캐시 판정은 꼬리 앵커에서만 한 번 보고한다.
        QualifiedName headAnchor = controllers.isEmpty() ? firstSourceType(ctx) : controllers.get(0);
        QualifiedName tailAnchor = controllers.isEmpty() ? headAnchor : controllers.get(controllers.size() - 1);
        boolean isHead = target.equals(headAnchor);
        boolean isTail = target.equals(tailAnchor);
        List<String> reportLines = new ArrayList<>();
        List<Diagnostic> diagnostics = new ArrayList<>();
        PlanFragment planFragment = PlanFragment.empty();
        Map<BranchCaseId, Disposition> dispositions = new LinkedHashMap<>();
        DimensionClassStats perClassStats = DimensionClassStats.empty();
        // A head anchor with no entry points still reports as NOT_APPLICABLE while adding its
        // summary lines and diagnostics.
        ContributionStatus status =
                thisIsController ? ContributionStatus.CONTRIBUTED : ContributionStatus.NOT_APPLICABLE;

        if (isHead) {
            reportLines.add("web.test.mode=" + webMode
                    + " / 전송=" + config.web().transport()
                    + " / 기준 URL=" + (config.web().baseUrl().isEmpty() ? "(없음)" : config.web().baseUrl()));
            reportLines.add("인식한 웹 진입점: " + globalEntryPointTotal);
        }

        if (thisIsController) {
            // The dialect choice and the raw version are both passed, since the synthesizer
            // receives each separately.
            WebCaseSynthesizer webSynth = new WebCaseSynthesizer(dialectFor(ctx.junit()), ctx.junit());
            WebSynthesis ws = webSynth.synthesize(eps, ctx.baselineEntries(), buildWebParams(config));
            diagnostics.addAll(ws.diagnostics());
            for (Map.Entry<BranchCaseId, WebDisposition> de : ws.dispositionsByCase().entrySet()) {
                // Copying into a LinkedHashMap keeps the synthesizer's case order in the ledger
                // dispositions.
                dispositions.put(de.getKey(), toDisposition(de.getValue()));
            }
            List<ContributedCase> cases = new ArrayList<>();
            for (WebTestCase c : ws.cases()) {
                cases.add(new ContributedCase(c.testMethodName(), c.covers(),
                        toDisposition(c.disposition()), c.description()));
            }
            planFragment = new PlanFragment(cases, ws.testMethods(), ws.helperMethods());
            // Unlike the report line below, these counts use ledger dispositions, so several web
            // dispositions can merge into one NOT_APPLICABLE bucket.
            perClassStats = new DimensionClassStats(ws.cases().size(), dispositionCountsAsDisposition(ws));
            reportLines.add("  대상 " + target.sourceName() + ": 진입점 " + eps.size()
                    + " / 웹 케이스 " + ws.cases().size() + " " + dispositionCounts(ws));
        }

        // Tying the warning to the head anchor emits it once per project rather than once per
        // target.
        if (isHead && globalEntryPointTotal == 0) {
            diagnostics.add(new Diagnostic(Severity.WARN, ReasonCodes.WEB_NO_ENTRYPOINT,
                    "web.test.mode=" + webMode + " 인데 인식된 웹 진입점이 0건이다", null, "(web)", List.of()));
        }

        // 세션·캐시 서버 사용 판정 — 프로젝트의 어노테이션으로 감지를 시도한다.
        if (isTail) {
            Set<String> sessionAnnotations = collectSessionAnnotations(ctx);
            // Only annotation simple names are supplied; every other fact is empty or false, so
            // detection can rely on annotations alone.
            SessionCacheFacts facts = new SessionCacheFacts(Set.of(), sessionAnnotations, Set.of(), Map.of(), false);
            Outcome<Versioned<SessionCacheProfile>> sc = new SessionCacheDetector().detect(facts);
            // Only an Ok outcome adds output; any other outcome leaves the report and diagnostics
            // unchanged.
            if (sc instanceof Outcome.Ok<Versioned<SessionCacheProfile>> ok) {
                reportLines.add("  세션·캐시 서버: " + ok.value().value().label() + "(감지)");
                diagnostics.add(new Diagnostic(Severity.INFO, ReasonCodes.SESS_STORE_DETECTED,
                        "대상이 세션·캐시 서버를 쓴다(감지): " + ok.value().value().label(), null, "(web)", List.of()));
            }
            // The assert setting is compared case-insensitively here, and only not5xx and none
            // trigger the caution line.
            if (config.web().assertStatus() != null
                    && (config.web().assertStatus().equalsIgnoreCase("not5xx")
                    || config.web().assertStatus().equalsIgnoreCase("none"))) {
                reportLines.add("  주의: 상태 코드 단언이 완화됨(4xx 가 통과한다 — WEB-ASSERT-WEAKENED).");
            }
        }

        return new DimensionContribution(DimensionId.WEB, status, planFragment,
                dispositions, perClassStats, reportLines, diagnostics);
    }

    /** 앵커용 첫 소스 타입(소스 타입이 없으면 대상). */
    private static QualifiedName firstSourceType(DimensionContext ctx) {
        // Returns the first key in the map's iteration order; an empty project falls back to the
        // target itself.
        for (QualifiedName n : ctx.project().sourceTypes().keySet()) {
            return n;
        }
        return ctx.target();
    }

    /** 소스 타입들과 그 메소드에 붙은 어노테이션의 단순 이름을 모은다. */
    private static Set<String> collectSessionAnnotations(DimensionContext ctx) {
        // The LinkedHashSet drops repeated names and keeps first-seen order; only type-level and
        // method-level annotations are read.
        Set<String> out = new LinkedHashSet<>();
        for (TypeModel model : ctx.project().sourceTypes().values()) {
            for (AnnotationUse a : model.annotations()) {
                out.add(simpleAnno(a.type().asWritten()));
            }
            for (MethodModel m : model.methods()) {
                for (AnnotationUse a : m.annotations()) {
                    out.add(simpleAnno(a.type().asWritten()));
                }
            }
        }
        return out;
    }

    /** 전체명에서 단일 식별자를 뽑는다(SessionCacheDetector 매칭용). */
    private static String simpleAnno(String written) {
        // A null written form becomes an empty string, which is still added to the set.
        if (written == null) {
            return "";
        }
        // "@a.b.Name" loses its "@" and then everything up to the last dot, leaving "Name"; a bare
        // "Name" passes through unchanged.
        String w = written.startsWith("@") ? written.substring(1) : written;
        int dot = w.lastIndexOf('.');
        return dot < 0 ? w : w.substring(dot + 1);
    }

    /** WebDisposition 별 케이스 수 집계. */
    private static Map<WebDisposition, Integer> dispositionCounts(WebSynthesis ws) {
        Map<WebDisposition, Integer> m = new LinkedHashMap<>();
        for (WebTestCase c : ws.cases()) {
            // merge inserts 1 for a disposition's first case and adds 1 for each later one; key
            // order is first appearance.
            m.merge(c.disposition(), 1, Integer::sum);
        }
        return m;
    }

    /** WebDisposition → tgen.domain.branch.Disposition 집계(cases 단위). */
    private static Map<Disposition, Integer> dispositionCountsAsDisposition(WebSynthesis ws) {
        Map<Disposition, Integer> m = new LinkedHashMap<>();
        for (WebTestCase c : ws.cases()) {
            m.merge(toDisposition(c.disposition()), 1, Integer::sum);
        }
        return m;
    }

    /** 웹 처분 → 장부 처분 매핑(그 밖의 값은 NOT_APPLICABLE). */
    private static Disposition toDisposition(WebDisposition wd) {
        // A null disposition throws NullPointerException from the enum switch; any value not
        // listed maps to NOT_APPLICABLE.
        return switch (wd) {
            case GENERATED -> Disposition.GENERATED;
            case PLACEHOLDER -> Disposition.PLACEHOLDER;
            case NOT_ANALYZED -> Disposition.NOT_ANALYZED;
            default -> Disposition.NOT_APPLICABLE;
        };
    }

    private static JUnitDialect dialectFor(JUnitVersion junit) {
        // Only JUNIT4 selects the JUnit 4 dialect; any other version, null included, gets Jupiter.
        return junit == JUnitVersion.JUNIT4 ? new JUnit4Dialect() : new JupiterDialect();
    }

    /** GeneratorConfig 의 웹 설정에서 WebCaseSynthesizer.Params 를 조립한다. */
    private static tgen.algo.web.WebCaseSynthesizer.Params buildWebParams(GeneratorConfig config) {
        tgen.domain.config.GeneratorConfig.WebConfig w = config.web();
        // Only "POST", in any case, selects POST; null or any other method text becomes GET.
        tgen.domain.web.HttpMethod defMethod =
                "POST".equalsIgnoreCase(w.defaultMethod())
                        ? tgen.domain.web.HttpMethod.POST
                        : tgen.domain.web.HttpMethod.GET;
        tgen.domain.web.StatusAssert assertStatus = parseAssert(w.assertStatus());
        // Only "assume", in any case, selects ASSUME; every other value, null included, fails the
        // test when the server is unreachable.
        tgen.domain.web.UnreachablePolicy unreachable =
                "assume".equalsIgnoreCase(w.serverUnreachable())
                        ? tgen.domain.web.UnreachablePolicy.ASSUME
                        : tgen.domain.web.UnreachablePolicy.FAIL;
        List<tgen.domain.web.NameValue> headers = new ArrayList<>();
        for (Map.Entry<String, String> e : w.headers().entrySet()) {
            // Entries with a null or empty name or a null value are skipped; empty values are
            // kept, in the map's iteration order.
            if (e.getKey() != null && !e.getKey().isEmpty() && e.getValue() != null) {
                headers.add(new tgen.domain.web.NameValue(e.getKey(), e.getValue()));
            }
        }
        // Values below 1 are treated as unset, so 0 gives a 5000 ms connect timeout and -1 gives a
        // 30000 ms read timeout.
        int connect = w.connectTimeoutMillis() < 1 ? 5000 : w.connectTimeoutMillis();
        int read = w.readTimeoutMillis() < 1 ? 30000 : w.readTimeoutMillis();
        String charset = (w.requestCharset() == null || w.requestCharset().isEmpty())
                ? "UTF-8" : w.requestCharset();
        // A null or empty transport becomes "auto", just as the charset falls back to UTF-8;
        // baseUrl is passed through unchanged.
        String transport = (w.transport() == null || w.transport().isEmpty()) ? "auto" : w.transport();
        return new tgen.algo.web.WebCaseSynthesizer.Params(
                transport, w.baseUrl(), defMethod, charset,
                connect, read, assertStatus, unreachable, headers,
                w.session().loginPath(), w.session().cookieNames());
    }

    /** 상태 코드 단언 설정값을 해석한다(null·알 수 없는 값은 기본값 lt400). */
    private static tgen.domain.web.StatusAssert parseAssert(String v) {
        if (v == null) {
            return tgen.domain.web.StatusAssert.LT_400;
        }
        // Trimming and lowercasing with Locale.ROOT makes " 2XX " parse as IS_2XX under any
        // default locale; unknown text falls back to LT_400, the same as an explicit "lt400".
        return switch (v.trim().toLowerCase(Locale.ROOT)) {
            case "2xx" -> tgen.domain.web.StatusAssert.IS_2XX;
            case "not5xx" -> tgen.domain.web.StatusAssert.NOT_5XX;
            case "none" -> tgen.domain.web.StatusAssert.NONE;
            case "lt400" -> tgen.domain.web.StatusAssert.LT_400;
            default -> tgen.domain.web.StatusAssert.LT_400;
        };
    }
}
