/*
 * Builds a ClasspathIndex from the classpath paths in the INPUTS inventory through the injected
 * factory, handing it the configured target.jdkHome. It publishes the index to the CLASSPATH slot,
 * where later stages such as branch extraction read it, and returns the index's own diagnostics.
 */
package tgen.app.stage;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.app.Granularity;
import tgen.app.InputInventory;
import tgen.app.PipelineStage;
import tgen.app.RunContext;
import tgen.app.Slots;
import tgen.app.StageId;
import tgen.app.StageResult;
import tgen.domain.config.GeneratorConfig;
import tgen.spi.ClasspathIndex;
import tgen.spi.ClasspathIndexFactory;

/**
 * RUN(1): classpath 색인. INPUTS 슬롯 인벤토리의 classpath 항목으로 색인을 만들어
 * CLASSPATH 슬롯에 게시한다.
 */
public final class IndexClasspathStage implements PipelineStage {

    private final ClasspathIndexFactory factory;

    /**
     * @param factory 비-null classpath 색인 팩토리
     * @throws IllegalArgumentException {@code factory} 가 null일 때
     */
    public IndexClasspathStage(final ClasspathIndexFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException("factory 는 null 일 수 없다");
        }
        this.factory = factory;
    }

    @Override
    public StageId id() {
        return StageId.S3;
    }

    @Override
    public Granularity granularity() {
        return Granularity.RUN;
    }

    @Override
    public StageResult execute(final RunContext ctx) {
        final InputInventory inv = ctx.get(Slots.INPUTS);
        // target.jdkHome 은 classpath 항목처럼 base.dir 기준으로 푼다. 비어 있으면 실행 JDK 를 쓴다.
        final GeneratorConfig config = ctx.get(Slots.CONFIG);
        final String jdkHome = config.buildPath().jdkHome();
        final Optional<Path> home = jdkHome.isEmpty() ? Optional.empty()
                : Optional.of(ctx.request().workDir().resolve(config.input().baseDir()).resolve(jdkHome)
                        .toAbsolutePath().normalize());

        final ClasspathIndex index = factory.create(inv.classpath(), home);
        ctx.put(Slots.CLASSPATH, index, id());

        // Both counts are the number of classpath paths handed to the factory, not anything found
        // inside them. An empty classpath yields zero and zero. The index's own diagnostics go
        // with the result, so they reach the console and the report.
        final int scanned = inv.classpath().size();
        return new StageResult(id(), scanned, scanned, Map.of(), index.indexDiagnostics());
    }

}
