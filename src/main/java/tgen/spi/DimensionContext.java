/*
 * Read-only view a dimension receives of the code it works on: the target type and its model, the
 * project and classpath, the generator configuration, the environment choices of JUnit version,
 * harness, harness style and target JDK, the baseline test class plan with its branch case
 * entries, and the servlet mappings read from web.xml.
 */
package tgen.spi;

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

/**
 * 차원에 제공되는 대상 코드 맥락.
 * 환경 요인들(JUnit·하니스·스타일·대상 JDK)과 기저 계획·항목을 함께 제공한다.
 */
public interface DimensionContext {

    QualifiedName target();

    TypeModel targetModel();

    ProjectModel project();

    ClasspathIndex classpath();

    GeneratorConfig config();

    JUnitVersion junit();

    HarnessKind harness();

    HarnessStyle style();

    TargetJdk targetJdk();

    /** 기저 계획. */
    TestClassPlan baselinePlan();

    /** 기저 계획의 항목들. */
    List<BranchCaseEntry> baselineEntries();

    /** web.xml 에서 읽은 서블릿 매핑(없으면 빈 목록). */
    List<ServletMapping> servletMappings();
}
