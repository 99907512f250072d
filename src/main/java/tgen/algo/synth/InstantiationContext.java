/*
 * Bundles what instantiation planning needs while it walks nested types. That covers project and
 * classpath lookups, hierarchy help, configuration, the value context, the default value provider
 * and the planner itself. It also tracks the current nesting depth and the type names being built
 * along the current path. Fields never change after construction. deeper returns a new context one
 * level down and leaves the current one unchanged, so each recursive branch carries its own depth
 * and in-progress list. depth and maxDepth are only exposed here; this class does not compare
 * them.
 */
package tgen.algo.synth;

import java.util.ArrayList;
import java.util.List;

import tgen.algo.resolve.HierarchyService;
import tgen.domain.code.ProjectModel;
import tgen.domain.common.QualifiedName;
import tgen.domain.config.GeneratorConfig;
import tgen.spi.ClasspathIndex;

/**
 * 인스턴스 준비 결정에 필요한 맥락 묶음 — 테스트 패키지·프로젝트 모델·클래스패스 색인·계층 도우미·설정·
 * 값 맥락·기본값 공급자·준비 계획가, 그리고 현재 깊이와 만드는 중인 타입 이름. {@link #deeper} 는 깊이를
 * 하나 늘린 새 사본을 만든다.
 */
public final class InstantiationContext {

  private final String testPackage;
  private final ProjectModel project;
  private final ClasspathIndex classpath;
  private final HierarchyService hierarchy;
  private final GeneratorConfig config;
  private final ValueContext valueCtx;
  private final DefaultValueProvider defaults;
  private final InstantiationPlanner planner;
  /** 현재 깊이. */
  private final int depth;
  private final int maxDepth;
  /** 만드는 중인 타입 이름 모음(순환 대책). */
  private final List<QualifiedName> inProgress;

  public InstantiationContext(final String testPackage, final ProjectModel project,
                             final ClasspathIndex classpath, final HierarchyService hierarchy,
                             final GeneratorConfig config, final ValueContext valueCtx,
                             final DefaultValueProvider defaults,
                             final InstantiationPlanner planner) {
    // The public entry always starts at depth 0 with a fresh empty in-progress list, so every
    // top-level plan begins from the same state.
    this(testPackage, project, classpath, hierarchy, config, valueCtx, defaults, planner,
        0, config.instantiation().maxDepth(), new ArrayList<>());
  }

  private InstantiationContext(final String testPackage, final ProjectModel project,
                               final ClasspathIndex classpath, final HierarchyService hierarchy,
                               final GeneratorConfig config, final ValueContext valueCtx,
                               final DefaultValueProvider defaults,
                               final InstantiationPlanner planner,
                               final int depth, final int maxDepth,
                               final List<QualifiedName> inProgress) {
    // depth, maxDepth and inProgress are not checked; only this class's own calls supply them.
    if (testPackage == null || project == null || classpath == null || hierarchy == null
        || config == null || valueCtx == null || defaults == null || planner == null) {
      throw new IllegalArgumentException("InstantiationContext 의 필드는 null 일 수 없다");
    }
    this.testPackage = testPackage;
    this.project = project;
    this.classpath = classpath;
    this.hierarchy = hierarchy;
    this.config = config;
    this.valueCtx = valueCtx;
    this.defaults = defaults;
    this.planner = planner;
    this.depth = depth;
    this.maxDepth = maxDepth;
    // The list is stored as given, but each caller hands over a fresh list, so no two contexts
    // share one.
    this.inProgress = inProgress;
  }

  /** 한 겹 더 들어간 맥락 — 깊이 +1, 주어진 이름이 있으면 만드는 중 이름 모음에 붙인다. */
  public InstantiationContext deeper(final QualifiedName starting) {
    // Copying before adding leaves the parent's list unchanged, so sibling branches started from
    // the same parent do not see each other's types. A null name still raises the depth but adds
    // no entry.
    final List<QualifiedName> next = new ArrayList<>(inProgress);
    if (starting != null) {
      next.add(starting);
    }
    return new InstantiationContext(testPackage, project, classpath, hierarchy, config, valueCtx,
        defaults, planner, depth + 1, maxDepth, next);
  }

  public String testPackage() {
    return testPackage;
  }

  public ProjectModel project() {
    return project;
  }

  public ClasspathIndex classpath() {
    return classpath;
  }

  public HierarchyService hierarchy() {
    return hierarchy;
  }

  public GeneratorConfig config() {
    return config;
  }

  public ValueContext valueCtx() {
    return valueCtx;
  }

  public DefaultValueProvider defaults() {
    return defaults;
  }

  public InstantiationPlanner planner() {
    return planner;
  }

  public int depth() {
    return depth;
  }

  public int maxDepth() {
    return maxDepth;
  }

  /** 이 이름의 타입을 이미 만드는 중인가(순환이면 true). */
  public boolean isInProgress(final QualifiedName name) {
    // A null name never counts as in progress. Example: after deeper(A) and then deeper(B), the
    // inner context reports true for both A and B, while the original reports neither.
    return name != null && inProgress.contains(name);
  }
}
