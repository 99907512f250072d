/*
 * Renders one generated source per planned test class and stores the list as GENERATED. The output
 * charset and line separator are resolved once from the output config, with lenient fallbacks. The
 * same values go to every renderer call. The stage reports one candidate per planned class.
 */
package tgen.app.stage;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tgen.algo.codegen.TestCodeRenderer;
import tgen.app.Granularity;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.output.GeneratedSource;
import tgen.domain.plan.GenerationPlan;
import tgen.domain.plan.TestClassPlan;

/**
 * S12 렌더 단계 — 생성 계획의 테스트 클래스마다 {@link TestCodeRenderer}를 호출해
 * {@link GeneratedSource}를 만든다(PER_CLASS).
 *
 * <p>읽는 Slot: {@code PLAN}, {@code CONFIG}(산출 인코딩·줄끝). 담는 Slot:
 * {@code GENERATED}(List&lt;GeneratedSource&gt;).</p>
 */
public final class RenderStage implements PipelineStage {

    /** 렌더러에 넘기는 도구 버전 문자열. */
    static final String TOOL_VERSION = "0.1.0-spine";

    /**
     * One renderer instance serves every class in the plan, called in sequence.
     */
    private final TestCodeRenderer renderer;

    public RenderStage(final TestCodeRenderer renderer) {
        if (renderer == null) throw new IllegalArgumentException("renderer 는 null 일 수 없다");
        this.renderer = renderer;
    }

    @Override
    public StageId id() {
        return StageId.S12;
    }

    @Override
    public Granularity granularity() {
        return Granularity.PER_CLASS;
    }

    @Override
    public StageResult execute(final RunContext ctx) {
        final GenerationPlan plan = ctx.get(Slots.PLAN);
        final GeneratorConfig config = ctx.get(Slots.CONFIG);
        // Resolved once before the loop, so all classes share the same encoding and line ending.
        final Charset charset = outputCharset(config);
        final String lineSep = lineSeparator(config);

        final List<TestClassPlan> classes = plan.classes();
        final List<GeneratedSource> rendered = new ArrayList<>();
        // Output order follows plan.classes(). An exception from render leaves the loop, and
        // GENERATED is not stored for that run.
        for (final TestClassPlan p : classes) {
            rendered.add(renderer.render(p, charset, lineSep, TOOL_VERSION));
        }
        ctx.put(Slots.GENERATED, rendered, id());

        // 후보 = 렌더 시도한 클래스 수, 채택 = 실제로 만들어진 GeneratedSource 수. 드롭 집계는 없다.
        return new StageResult(id(), classes.size(), rendered.size(), Map.of(), List.of());
    }

    /** 산출 인코딩(output.encoding)을 {@link Charset} 으로 변환한다 — 빈 값이나 해석 불가면 UTF-8. */
    private static Charset outputCharset(final GeneratorConfig config) {
        final String name = config.output().encoding();
        // Null or empty means UTF-8. Charset.forName throws a RuntimeException subtype for bad or
        // unsupported names, which also maps to UTF-8.
        if (name == null || name.isEmpty()) return StandardCharsets.UTF_8;
        try {
            return Charset.forName(name);
        } catch (final RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }

    /**
     * 산출 줄끝(output.lineSeparator)을 실제 문자열로 변환한다 — {@code crlf}/{@code lf} 표기나 실제
     * 구분 문자열을 받으며, 알 수 없는 값은 {@code lf}로 완화한다.
     */
    private static String lineSeparator(final GeneratorConfig config) {
        final String s = config.output().lineSeparator();
        // Only two results are possible, "\n" or "\r\n". For example, "CRLF" gives "\r\n" and "cr"
        // falls through to "\n".
        if (s == null || s.isEmpty()) return "\n"; // 기본 lf
        if (s.equalsIgnoreCase("crlf")) return "\r\n";
        if (s.equalsIgnoreCase("lf")) return "\n";
        // 실제 구분 문자열(\r\n / \n)이면 그대로, 아니면 lf 기본.
        return (s.equals("\n") || s.equals("\r\n")) ? s : "\n";
    }
}
