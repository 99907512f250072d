/*
 * Holds the twelve values a DimensionContext exposes, checked once at construction and then
 * returned unchanged by its accessors. The constructor rejects a null argument before assigning
 * any field, so no instance ever holds a null. It keeps an unmodifiable copy of the entry list, so
 * later changes to the caller's list never show through baselineEntries().
 */
package tgen.app.stage;

import java.util.List;

import tgen.domain.branch.BranchCaseEntry;
import tgen.domain.code.ProjectModel;
import tgen.domain.code.TypeModel;
import tgen.domain.common.QualifiedName;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.HarnessKind;
import tgen.domain.framework.JUnitVersion;
import tgen.domain.framework.TargetJdk;
import tgen.domain.plan.HarnessStyle;
import tgen.domain.plan.TestClassPlan;
import tgen.domain.web.ServletMapping;
import tgen.spi.ClasspathIndex;
import tgen.spi.DimensionContext;

/**
 * {@link DimensionContext} 를 형성하는 최소 어댑터.
 * 컨텍스트의 불변 필드 계약을 null 검증으로 위반 시 즉시 거부한다.
 */
final class BaselineDimensionContext implements DimensionContext {

    private final QualifiedName target;

    private final TypeModel targetModel;

    private final ProjectModel project;

    private final ClasspathIndex classpath;

    private final GeneratorConfig config;

    private final JUnitVersion junit;

    private final HarnessKind harness;

    private final HarnessStyle style;

    private final TargetJdk targetJdk;

    private final TestClassPlan baselinePlan;

    private final List<BranchCaseEntry> baselineEntries;

    private final List<ServletMapping> servletMappings;

    /**
     * 11-필드 정규 생성자. {@code baselineEntries} 는 불변 사본으로 보관한다.
     *
     * @throws IllegalArgumentException 어떤 필드라도 null일 때
     */
    BaselineDimensionContext(final QualifiedName target,
            final TypeModel targetModel,
            final ProjectModel project,
            final ClasspathIndex classpath,
            final GeneratorConfig config,
            final JUnitVersion junit,
            final HarnessKind harness,
            final HarnessStyle style,
            final TargetJdk targetJdk,
            final TestClassPlan baselinePlan,
            final List<BranchCaseEntry> baselineEntries,
            final List<ServletMapping> servletMappings) {
        // All twelve references are tested in one condition, so the message does not say which
        // argument was null. The test runs before any assignment, so a rejected call leaves no
        // partly built object.
        if (target == null || targetModel == null || project == null
                || classpath == null || config == null || junit == null
                || harness == null || style == null || targetJdk == null
                || baselinePlan == null || baselineEntries == null || servletMappings == null) {
            throw new IllegalArgumentException(
                    "DimensionContext 필드는 null 일 수 없다");
        }
        this.target = target;
        this.targetModel = targetModel;
        this.project = project;
        this.classpath = classpath;
        this.config = config;
        this.junit = junit;
        this.harness = harness;
        this.style = style;
        this.targetJdk = targetJdk;
        this.baselinePlan = baselinePlan;
        // List.copyOf returns an unmodifiable list and throws NullPointerException if any element
        // is null. A null entry therefore fails here with that exception, not with the
        // IllegalArgumentException above. The copy also detaches the stored list from the caller's
        // list.
        this.baselineEntries = List.copyOf(baselineEntries);
        this.servletMappings = List.copyOf(servletMappings);
    }

    @Override
    public QualifiedName target() {
        return target;
    }

    @Override
    public TypeModel targetModel() {
        return targetModel;
    }

    @Override
    public ProjectModel project() {
        return project;
    }

    @Override
    public ClasspathIndex classpath() {
        return classpath;
    }

    @Override
    public GeneratorConfig config() {
        return config;
    }

    @Override
    public JUnitVersion junit() {
        return junit;
    }

    @Override
    public HarnessKind harness() {
        return harness;
    }

    @Override
    public HarnessStyle style() {
        return style;
    }

    @Override
    public TargetJdk targetJdk() {
        return targetJdk;
    }

    @Override
    public TestClassPlan baselinePlan() {
        return baselinePlan;
    }

    /**
     * Returns the copy made in the constructor, so callers cannot add, remove or replace entries
     * through it, and every call returns the same list.
     */
    @Override
    public List<BranchCaseEntry> baselineEntries() {
        return baselineEntries;
    }

    @Override
    public List<ServletMapping> servletMappings() {
        return servletMappings;
    }

}
