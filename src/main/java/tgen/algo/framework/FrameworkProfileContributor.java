/*
 * Turns the run's framework decision into report lines for the FRAMEWORK dimension. contribute
 * adds a JDK line when the context has a target JDK. It then adds either harness, style and JUnit
 * lines, labeled by whether the view is fixed, plus the databaseId and DataSource plan lines of a
 * detected view or a line about items not detected for a fixed one, or a single line saying no
 * result exists. It holds no state and never reports affected sources.
 */
package tgen.algo.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import tgen.domain.common.Outcome;
import tgen.domain.config.GeneratorConfig;
import tgen.spi.DimensionId;
import tgen.spi.FrameworksView;
import tgen.spi.RunReportContext;
import tgen.spi.RunReportContribution;
import tgen.spi.RunReportContributor;

/**
 * 프레임워크 판정 결과의 실행 보고서 공헌자.
 *
 * <p>역할: {@link RunReportContext#targetJdk()}와 {@link RunReportContext#frameworks()}를 보고서 줄로
 * 직렬화한다. 판정 결과가 없으면 그 부재를 줄로 드러낸다. "감지"와 "기본(고정값)" 구분은
 * {@link FrameworksView#fixed()} 기반이다.
 *
 * <p><b>enabled 항상 true</b>: config 로 켜고 끄는 차원이 아니다.
 *
 * <p><b>경계</b>: 무상태, 외부 IO 없음. 진단을 만들지 않으며 영향 소스 목록은 항상 빈 목록이다.
 */
public final class FrameworkProfileContributor implements RunReportContributor {

    @Override
    public DimensionId id() {
        // Must match the dimension stamped on the returned contribution.
        return DimensionId.FRAMEWORK;
    }

    /**
     * 프레임워크 판정 결과는 항상 보고서에 포함한다. {@code cfg} 는 null 검사만 하고 읽지 않는다.
     *
     * @param cfg null이면 {@link IllegalArgumentException}
     */
    @Override
    public boolean enabled(GeneratorConfig cfg) {
        // Rejects null even though the answer never depends on the config.
        if (cfg == null) {
            throw new IllegalArgumentException("config 는 null 일 수 없다");
        }
        return true;
    }

    /**
     * 보고서 줄 생성: 테스트 대상 JDK(있을 때만) + {@link FrameworksView}(부재면 부재를 명시).
     *
     * @param ctx 보고서 문맥. null이면 {@link IllegalArgumentException}
     */
    @Override
    public RunReportContribution contribute(RunReportContext ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("ctx 는 null 일 수 없다");
        }
        List<String> lines = new ArrayList<>();
        // No JDK line is written when the context has no target JDK.
        ctx.targetJdk().ifPresent(jdk -> lines.add(
                "테스트 대상 JDK: " + jdk.level() + " (지정·검증됨)"));
        Optional<FrameworksView> fw = ctx.frameworks();
        if (fw.isPresent()) {
            FrameworksView d = fw.get();
            // One label serves both the harness line and the JUnit line, so both always show the
            // same basis.
            String basis = d.fixed() ? "기본(감지 미수행 — 고정값)" : "감지";
            lines.add("하네스: " + d.harness() + " / 양식: " + d.style()
                    + "  (" + basis + ")");
            lines.add("JUnit: " + d.junitMajor() + "  (" + basis + ")");
            if (d.fixed()) {
                lines.add("스프링·부트·SqlMap 방언·DB: 감지 미수행(이 빌드는 PLAIN 고정 — I-9 감지는 단위로만 검증)");
            } else {
                lines.add("databaseId: " + text(d.databaseId()));
                lines.add("테스트 DataSource 계획: " + text(d.dataSource()));
            }
        } else {
            lines.add("프레임워크 판정 결과 없음(S6 미수행)");
        }
        // The empty list means this contributor never reports affected sources.
        return new RunReportContribution(DimensionId.FRAMEWORK, lines, List.of());
    }

    /** Ok 면 그 값, 아니면 정하지 않은 이유(NotFound 는 찾아본 곳, 그 밖은 진단 메시지). */
    private static String text(Outcome<String> o) {
        if (o instanceof Outcome.Ok<String> ok) {
            return ok.value();
        }
        if (o instanceof Outcome.NotFound<String> nf) {
            return "없음 — " + String.join(", ", nf.searched());
        }
        if (o instanceof Outcome.Unresolved<String> u) {
            return "미확정 — " + u.why().message();
        }
        if (o instanceof Outcome.Unsupported<String> u) {
            return "해당 없음 — " + u.why().message();
        }
        return "실패 — " + ((Outcome.Failed<String>) o).why().message();
    }
}
