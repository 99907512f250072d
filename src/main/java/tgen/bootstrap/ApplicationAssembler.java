/*
 * Builds the program's object graph by hand. It creates infrastructure implementations for the
 * port interfaces, records them in a ComponentRegistry, and passes the same instances to the
 * components and stages it constructs. assembleConfigLoader wires the config sources and
 * processing steps into a ConfigLoader. assemblePipeline wires the I/O ports, algorithm defaults,
 * framework-detection strategies and the ordered stage list into a GenerationPipeline. Both
 * methods register into the one registry field, so calling both, or one twice, accumulates
 * entries, and registry() exposes everything registered so far.
 */
package tgen.bootstrap;

import java.util.ArrayList;
import java.util.List;

import tgen.algo.codegen.DefaultTestCodeRenderer;
import tgen.algo.codegen.TestCodeRenderer;
import tgen.algo.config.ConfigBinder;
import tgen.algo.config.ConfigFormatResolver;
import tgen.algo.config.ConfigKeyChecker;
import tgen.algo.config.ConfigValidator;
import tgen.algo.config.PathExpressionParser;
import tgen.algo.config.RawConfigMerger;
import tgen.algo.config.VariableInterpolator;
import tgen.algo.framework.CompatibilityRules;
import tgen.algo.framework.CompatibilityValidator;
import tgen.algo.framework.DatabaseIdResolver;
import tgen.algo.framework.DbProfile;
import tgen.algo.framework.DbProfileRegistry;
import tgen.algo.framework.DbTypeResolver;
import tgen.algo.framework.FrameworkProfileContributor;
import tgen.algo.framework.FrameworkProfiler;
import tgen.algo.framework.HarnessSelector;
import tgen.algo.framework.HarnessStrategies;
import tgen.algo.framework.HarnessStrategy;
import tgen.algo.framework.StandardDbProfiles;
import tgen.algo.framework.TestClasspathContributor;
import tgen.algo.framework.TestDataSourcePlanner;
import tgen.algo.resolve.TargetSelector;
import tgen.algo.synth.BaselineTestSynthesizer;
import tgen.algo.synth.TestSynthesizer;
import tgen.algo.web.WebDimension;
import tgen.app.GenerationPipeline;
import tgen.app.ParallelExecutor;
import tgen.app.PipelineStage;
import tgen.app.ReportAssembler;
import tgen.app.SourceAnalysisService;
import tgen.app.stage.DetectChangesStage;
import tgen.app.stage.DetectFrameworksStage;
import tgen.app.stage.DiscoverInputsStage;
import tgen.app.stage.ExtractBranchesStage;
import tgen.app.stage.IndexClasspathStage;
import tgen.app.stage.LinkStatementsStage;
import tgen.app.stage.LoadConfigStage;
import tgen.app.stage.OpenStoreStage;
import tgen.app.stage.ParseDeclarationsStage;
import tgen.app.stage.PersistCacheStage;
import tgen.app.stage.ReadResourcesStage;
import tgen.app.stage.RenderStage;
import tgen.app.stage.ReportStage;
import tgen.app.stage.ResolveAndMatchStage;
import tgen.app.stage.SelectTargetsStage;
import tgen.app.stage.SelfCheckStage;
import tgen.app.stage.SynthesizeStage;
import tgen.app.stage.WriteFilesStage;
import tgen.domain.config.ConfigKeyCatalog;
import tgen.infra.bytecode.AsmClassFileReader;
import tgen.infra.classpath.LazyClasspathIndex;
import tgen.infra.config.FileSystemPathProbe;
import tgen.infra.config.LineTrackingPropertiesReader;
import tgen.infra.config.PropertiesConfigSource;
import tgen.infra.config.SystemEnvironmentPort;
import tgen.infra.config.XmlConfigSource;
import tgen.infra.encoding.StrictCharsetDetector;
import tgen.infra.fs.AtomicTestSourceWriter;
import tgen.infra.fs.FileSystemResourceLocator;
import tgen.infra.fs.FileSystemSourceLocator;
import tgen.infra.report.JsonReportWriter;
import tgen.infra.report.TextReportWriter;
import tgen.infra.source.JavaParserSourceParser;
import tgen.infra.source.MapMethodBodyRepositoryFactory;
import tgen.infra.xml.DefaultSqlMapReaderRegistry;
import tgen.infra.xml.WebXmlDescriptorReader;
import tgen.spi.CharsetDetector;
import tgen.spi.ClasspathIndexFactory;
import tgen.spi.ConfigSource;
import tgen.spi.EnvironmentPort;
import tgen.spi.GenerationDimension;
import tgen.spi.JavaSourceParser;
import tgen.spi.MethodBodyRepositoryFactory;
import tgen.spi.PathProbe;
import tgen.spi.ReportWriter;
import tgen.spi.ResourceLocator;
import tgen.spi.RunReportContributor;
import tgen.spi.SourceContentReader;
import tgen.spi.SourceFileLocator;
import tgen.spi.SqlMapReaderRegistry;
import tgen.spi.TestSourceWriter;

/**
 * <b>조립기(composition root)</b> — port/구현체 주입, 확장 등록, 실행 조립.
 *
 * <p>포트 인터페이스({@code tgen.spi})에 구현체({@code tgen.infra})를 묶고, 확장 지점
 * ({@code tgen.algo})을 등록하고, 단계들을 순서대로 조립해 {@link GenerationPipeline}을 만든다.
 */
public final class ApplicationAssembler {

    /**
     * One registry per assembler. Each register call appends, so types with several
     * implementations keep call order.
     */
    private final ComponentRegistry registry = new ComponentRegistry();

    /** 설정 로더를 조립한다. */
    public ConfigLoader assembleConfigLoader() {
        // This one catalog instance is shared by the merger, key checker, interpolator and binder,
        // so all of them work against the same key set.
        ConfigKeyCatalog catalog = ConfigKeyCatalog.standard();
        EnvironmentPort environment = new SystemEnvironmentPort();
        PathProbe pathProbe = new FileSystemPathProbe();

        // 설정 소스: Properties + XML.
        ConfigSource properties = new PropertiesConfigSource(new LineTrackingPropertiesReader());
        ConfigSource xml = new XmlConfigSource();

        ConfigFormatResolver formatResolver = new ConfigFormatResolver();
        RawConfigMerger merger = new RawConfigMerger(catalog);
        ConfigKeyChecker keyChecker = new ConfigKeyChecker(catalog);
        VariableInterpolator interpolator = new VariableInterpolator(catalog, environment);
        PathExpressionParser pathParser = new PathExpressionParser();
        ConfigBinder binder = new ConfigBinder(catalog);
        ConfigValidator validator = new ConfigValidator(pathParser);

        registry.register(ConfigSource.class, properties);
        // Registering properties before XML fixes that order in the sources list read back below.
        registry.register(ConfigSource.class, xml);
        registry.register(EnvironmentPort.class, environment);
        registry.register(PathProbe.class, pathProbe);

        // Reading back through the registry gives the loader an immutable copy of the registered
        // sources, in registration order.
        List<ConfigSource> sources = registry.all(ConfigSource.class);
        return new ConfigLoader(catalog, formatResolver, sources, merger, keyChecker, interpolator, binder, validator, pathProbe);
    }

    /** 단계들을 주입으로 조립해 파이프라인을 만든다. I/O 포트는 infra 의 SPI 구현으로 묶는다. */
    public GenerationPipeline assemblePipeline() {
        // 포트 인터페이스를 구체 구현체로 한 번만 묶는다.
        FileSystemSourceLocator fs = new FileSystemSourceLocator();
        // One FileSystemSourceLocator instance serves as both the file locator and the content
        // reader.
        SourceFileLocator locator = fs;
        SourceContentReader reader = fs;
        CharsetDetector charsets = new StrictCharsetDetector();
        JavaSourceParser parser = new JavaParserSourceParser();
        // This same instance is registered below and handed to WriteFilesStage.
        TestSourceWriter sourceWriter = new AtomicTestSourceWriter();
        // 보고 렌더러 2종(text, json)을 모두 주입한다.
        ReportWriter textReportWriter = new TextReportWriter();
        ReportWriter jsonReportWriter = new JsonReportWriter();
        // List.of fixes text-then-json order for ReportStage, the same order used when registering
        // the writers below.
        List<ReportWriter> reportWriters = List.of(textReportWriter, jsonReportWriter);
        MethodBodyRepositoryFactory bodyRepoFactory = new MapMethodBodyRepositoryFactory();

        ResourceLocator resourceLocator = new FileSystemResourceLocator();
        SqlMapReaderRegistry sqlReaderRegistry = DefaultSqlMapReaderRegistry.standard();
        // Each call of this lambda builds a new LazyClasspathIndex, with its own
        // AsmClassFileReader, for the given entries and JDK home.
        ClasspathIndexFactory indexFactory =
            (entries, jdkHome) -> new LazyClasspathIndex(entries, new AsmClassFileReader(), jdkHome);

        // 알고리즘 확장점의 기본 구현체.
        TargetSelector selector = new TargetSelector();
        TestSynthesizer synthesizer = new BaselineTestSynthesizer();
        TestCodeRenderer renderer = new DefaultTestCodeRenderer();
        // 병렬 실행자: 자원 과소비 방지 — availableProcessors를 [1,8]로 클램프.
        int threads = Math.max(1, Math.min(Runtime.getRuntime().availableProcessors(), 8));
        // Example: 4 available processors give 4 threads, 16 give 8, and the outer max keeps the
        // count at least 1.
        ParallelExecutor executor = new ParallelExecutor(threads);
        // The analysis service shares the reader and parser that are registered below; the same
        // parser instance also goes to SelfCheckStage.
        SourceAnalysisService analysis = new SourceAnalysisService(reader, charsets, parser);
        // 실행 보고에 블록을 보태는 기여자들(등록 순서대로).
        List<RunReportContributor> runReportContributors = new ArrayList<>();
        runReportContributors.add(new FrameworkProfileContributor());
        runReportContributors.add(new TestClasspathContributor());
        // Contributors are added before the ReportAssembler is built, so it receives both of them
        // in add order.
        ReportAssembler assembler = new ReportAssembler(runReportContributors);

        // 포트 구현체를 ComponentRegistry 에 등록(타입=포트 인터페이스, 구현=구체).
        registry.register(SourceFileLocator.class, locator);
        registry.register(SourceContentReader.class, reader);
        registry.register(CharsetDetector.class, charsets);
        registry.register(JavaSourceParser.class, parser);
        registry.register(TestSourceWriter.class, sourceWriter);
        registry.register(ReportWriter.class, textReportWriter); // 다구현 — 순서 = 등록 순 = text 먼저
        registry.register(ReportWriter.class, jsonReportWriter);
        registry.register(ClasspathIndexFactory.class, indexFactory);
        registry.register(TestSynthesizer.class, synthesizer);
        registry.register(TestCodeRenderer.class, renderer);
        registry.register(MethodBodyRepositoryFactory.class, bodyRepoFactory);
        registry.register(ResourceLocator.class, resourceLocator);
        registry.register(SqlMapReaderRegistry.class, sqlReaderRegistry);

        // 프레임워크 감지 축: HarnessStrategy·DbProfile 다구현을 등록하고, 등록 순서 그대로
        // HarnessSelector·DbProfileRegistry 에 넘긴다.
        for (HarnessStrategy hs : HarnessStrategies.standard()) {
            registry.register(HarnessStrategy.class, hs);
        }
        for (DbProfile dp : StandardDbProfiles.standard()) {
            registry.register(DbProfile.class, dp);
        }
        // registry.all returns immutable copies, so later registrations under HarnessStrategy or
        // DbProfile do not reach this selector or the DB registry.
        HarnessSelector harnessSelector = new HarnessSelector(registry.all(HarnessStrategy.class));
        DbProfileRegistry dbProfileRegistry = new DbProfileRegistry(registry.all(DbProfile.class));
        registry.register(HarnessSelector.class, harnessSelector);
        registry.register(DbProfileRegistry.class, dbProfileRegistry);
        // The profiler and DbTypeResolver receive the same selector and DB registry instances that
        // were just registered.
        registry.register(FrameworkProfiler.class, new FrameworkProfiler(harnessSelector));
        registry.register(CompatibilityValidator.class, new CompatibilityValidator(CompatibilityRules.standard()));
        registry.register(DbTypeResolver.class, new DbTypeResolver(dbProfileRegistry));
        registry.register(TestDataSourcePlanner.class, new TestDataSourcePlanner());
        registry.register(DatabaseIdResolver.class, new DatabaseIdResolver());

        // 생성 차원: 새 차원은 여기 GenerationDimension 구현을 추가할 뿐 SynthesizeStage 는 무수정.
        List<GenerationDimension> dimensions = new ArrayList<>();
        // WebDimension is currently the only dimension in the list handed to SynthesizeStage.
        dimensions.add(new WebDimension());

        // 단계 실행 순서.
        List<PipelineStage> stages = new ArrayList<>();
        // Order matters because stages exchange data through context slots. For example,
        // WriteFilesStage reads CONFIG, GENERATED and CHECKED and puts WRITES, so it has to follow
        // the stages that fill those slots and precede any stage that reads WRITES.
        stages.add(new LoadConfigStage());
        stages.add(new OpenStoreStage());
        // The same locator instance that is registered above drives input discovery.
        stages.add(new DiscoverInputsStage(locator));
        stages.add(new IndexClasspathStage(indexFactory));
        stages.add(new DetectChangesStage());
        stages.add(new ParseDeclarationsStage(analysis, executor));
        stages.add(new ResolveAndMatchStage());
        // S6 receives the framework-detection components registered above.
        stages.add(new DetectFrameworksStage(registry.first(DbTypeResolver.class, r -> true),
                dbProfileRegistry, registry.first(FrameworkProfiler.class, p -> true), harnessSelector,
                registry.first(CompatibilityValidator.class, v -> true),
                registry.first(DatabaseIdResolver.class, r -> true),
                registry.first(TestDataSourcePlanner.class, p -> true)));
        stages.add(new ReadResourcesStage(resourceLocator, sqlReaderRegistry, new WebXmlDescriptorReader()));
        stages.add(new SelectTargetsStage(selector));
        stages.add(new ExtractBranchesStage(bodyRepoFactory));
        stages.add(new LinkStatementsStage());
        stages.add(new SynthesizeStage(synthesizer, dimensions));
        stages.add(new RenderStage(renderer));
        stages.add(new SelfCheckStage(parser));
        // Placed after SelfCheckStage and before PersistCacheStage and ReportStage.
        stages.add(new WriteFilesStage(sourceWriter));
        stages.add(new PersistCacheStage());
        stages.add(new ReportStage(assembler, reportWriters));

        return new GenerationPipeline(stages);
    }

    /** 조립된 레지스트리를 노출한다. */
    public ComponentRegistry registry() {
        // Returns the live registry rather than a copy, so callers see every registration made so
        // far and can add more.
        return registry;
    }
}
