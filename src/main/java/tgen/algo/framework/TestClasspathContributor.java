/*
 * Adds test-classpath guidance lines to the run report under the TEST_CLASSPATH dimension. It is
 * always enabled, and contribute picks the JUnit line from the frameworks view's major version.
 */
package tgen.algo.framework;

import java.util.ArrayList;
import java.util.List;

import tgen.domain.config.GeneratorConfig;
import tgen.spi.DimensionId;
import tgen.spi.FrameworksView;
import tgen.spi.RunReportContext;
import tgen.spi.RunReportContribution;
import tgen.spi.RunReportContributor;

/**
 * 실행 보고서에 테스트 클래스패스 요구사항을 안내하는 기여자.
 * {@link FrameworksView#junitMajor()} 값(없으면 JUnit 4)에 따라 필요한 의존성을 알린다.
 */
public final class TestClasspathContributor implements RunReportContributor {

    @Override
    public DimensionId id() {
        return DimensionId.TEST_CLASSPATH;
    }

    @Override
    public boolean enabled(final GeneratorConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config 는 null 일 수 없다");
        }
        // 항상 활성.
        return true;
    }

    @Override
    public RunReportContribution contribute(final RunReportContext ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("ctx 는 null 일 수 없다");
        }
        final List<String> lines = new ArrayList<>();
        // With no frameworks view the major version defaults to 4; any value other than 5, such as
        // 3 or 6, gets the JUnit 4 line.
        final int junit = ctx.frameworks().map(FrameworksView::junitMajor).orElse(4);
        if (junit == 5) {
            lines.add("필요: JUnit 5(Jupiter) — org.junit.jupiter:junit-jupiter");
        } else {
            lines.add("필요: JUnit 4 — junit:junit (+ hamcrest-core)");
        }
        // Added whatever the version, so the result always holds exactly two lines and an empty
        // third argument.
        lines.add("실행기 탐색 패턴: *Test (테스트 클래스 이름 접미사, NamingStrategy)");
        // 안내 문구만 돌려준다.
        return new RunReportContribution(DimensionId.TEST_CLASSPATH, lines, List.of());
    }
}
