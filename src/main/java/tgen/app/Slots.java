/*
 * Declares the shared Slot tokens that stages use to pass intermediate products through a
 * RunContext, one constant per product. Slot compares by identity, so these constants are the only
 * handles to their slots. The string names only feed error messages and toString. Each slot can be
 * filled once per context.
 */
package tgen.app;

import java.util.List;
import java.util.Map;

import tgen.algo.resolve.Selection;
import tgen.algo.sqlmap.StatementIndex;
import tgen.algo.synth.SynthesizedUnit;
import tgen.domain.body.MethodBody;
import tgen.domain.branch.BranchAnalysis;
import tgen.domain.branch.BranchAnalysisState;
import tgen.domain.code.ProjectModel;
import tgen.domain.common.Analyzed;
import tgen.domain.common.MethodRef;
import tgen.domain.config.GeneratorConfig;
import tgen.domain.framework.TargetJdk;
import tgen.domain.output.GeneratedSource;
import tgen.domain.output.WriteOutcome;
import tgen.domain.plan.GenerationPlan;
import tgen.domain.report.BranchLedger;
import tgen.domain.report.RunReport;
import tgen.domain.sqlmap.StatementCall;
import tgen.domain.sqlmap.StatementId;
import tgen.domain.web.ServletMapping;
import tgen.infra.store.H2AnalysisCache;
import tgen.infra.store.H2AnalysisStore;
import tgen.spi.AnalysisUnitKey;
import tgen.spi.ClasspathIndex;
import tgen.spi.DimensionContribution;
import tgen.spi.DimensionId;
import tgen.spi.UnitFingerprint;

/**
 * 실행 봉투 칸의 타입토큰 모음. 한 번 채운 칸은 다시 쓸 수 없다(write-once).
 */
public final class Slots {
  /**
   * Throws even when reached through reflection, so the class stays a pure holder of constants.
   */
  private Slots() {
    throw new AssertionError("상수 모음 — 인스턴스화 금지");
  }

  public static final RunContext.Slot<GeneratorConfig> CONFIG = new RunContext.Slot<>("GeneratorConfig");

  public static final RunContext.Slot<InputInventory> INPUTS = new RunContext.Slot<>("InputInventory");

  /**
   * S1b opens the store and the analysis cache over it; S14b persists and closes both. Unit
   * fingerprints are taken once by S3b and recorded by S14b.
   */
  public static final RunContext.Slot<H2AnalysisStore> STORE = new RunContext.Slot<>("AnalysisStore");
  public static final RunContext.Slot<H2AnalysisCache> CACHE = new RunContext.Slot<>("AnalysisCache");
  public static final RunContext.Slot<Map<AnalysisUnitKey, UnitFingerprint>> FINGERPRINTS =
      new RunContext.Slot<>("UnitFingerprints");

  public static final RunContext.Slot<ClasspathIndex> CLASSPATH = new RunContext.Slot<>("ClasspathIndex");
  /**
   * PARSED holds the model as S4 parsed it, with type names as written; S5 resolves them and puts
   * the result in PROJECT, which every later stage reads. Two slots keep write-once, as with
   * GENERATED and CHECKED.
   */
  public static final RunContext.Slot<ProjectModel> PARSED = new RunContext.Slot<>("ParsedProjectModel");
  public static final RunContext.Slot<ProjectModel> PROJECT = new RunContext.Slot<>("ProjectModel");
  /**
   * Method bodies keyed by MethodRef; a method with no entry simply has no body in this map.
   */
  public static final RunContext.Slot<Map<MethodRef, MethodBody>> BODIES =
      new RunContext.Slot<>("MethodBodies");

  public static final RunContext.Slot<TargetJdk> TARGET_JDK = new RunContext.Slot<>("TargetJdk");
  public static final RunContext.Slot<FrameworksDecision> FRAMEWORKS =
      new RunContext.Slot<>("FrameworksDecision");

  public static final RunContext.Slot<Selection> SELECTION = new RunContext.Slot<>("Selection");

  /**
   * BRANCH_STATES and JAVA_BRANCHES share the MethodRef key but are separate slots, so each can be
   * filled by a different stage without breaking write-once.
   */
  public static final RunContext.Slot<Map<MethodRef, BranchAnalysisState>> BRANCH_STATES =
      new RunContext.Slot<>("BranchStates");
  public static final RunContext.Slot<Map<MethodRef, BranchAnalysis>> JAVA_BRANCHES =
      new RunContext.Slot<>("JavaBranches");
  public static final RunContext.Slot<StatementIndex> STATEMENT_INDEX =
      new RunContext.Slot<>("StatementIndex");
  /**
   * SQL branch results are keyed by StatementId rather than MethodRef; STATEMENT_CALLS below links
   * methods to the statements they call.
   */
  public static final RunContext.Slot<Map<StatementId, BranchAnalysis>> SQL_BRANCHES =
      new RunContext.Slot<>("SqlBranches");
  /** S7 이 web.xml 에서 읽은 서블릿 매핑 — 웹 차원이 서블릿 URL 을 정하는 데 쓴다. */
  public static final RunContext.Slot<List<ServletMapping>> SERVLET_MAPPINGS =
      new RunContext.Slot<>("ServletMappings");
  /**
   * Each method's call list is wrapped in Analyzed rather than stored bare.
   */
  public static final RunContext.Slot<Map<MethodRef, Analyzed<List<StatementCall>>>> STATEMENT_CALLS =
      new RunContext.Slot<>("StatementCalls");

  public static final RunContext.Slot<List<SynthesizedUnit>> SYNTH =
      new RunContext.Slot<>("SynthesizedUnits");

  public static final RunContext.Slot<GenerationPlan> PLAN = new RunContext.Slot<>("GenerationPlan");
  public static final RunContext.Slot<BranchLedger> LEDGER = new RunContext.Slot<>("BranchLedger");

  /**
   * GENERATED and CHECKED have the same element type but are distinct slots, so the checked list
   * can be stored alongside the generated one instead of overwriting it, which put would reject.
   */
  public static final RunContext.Slot<List<GeneratedSource>> GENERATED =
      new RunContext.Slot<>("GeneratedSources");
  public static final RunContext.Slot<List<GeneratedSource>> CHECKED =
      new RunContext.Slot<>("CheckedSources");

  public static final RunContext.Slot<List<WriteOutcome>> WRITES = new RunContext.Slot<>("WriteOutcomes");

  public static final RunContext.Slot<RunReport> REPORT = new RunContext.Slot<>("RunReport");

  /**
   * Both dimension slots are keyed by DimensionId, one holding contributions and the other a
   * prefix string per dimension.
   */
  public static final RunContext.Slot<Map<DimensionId, DimensionContribution>> DIMENSION_CONTRIBUTIONS =
      new RunContext.Slot<>("DimensionContributions");
  public static final RunContext.Slot<Map<DimensionId, String>> DIMENSION_CONSERVATION_PREFIXES =
      new RunContext.Slot<>("DimensionConservationPrefixes");
}
