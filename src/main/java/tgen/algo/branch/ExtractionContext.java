/*
 * Holds everything that branch extraction for one target method needs: owner, method and type
 * models, the normalizer and resolvers, the local flow table, branch configuration and resolution
 * scope. Besides these fixed collaborators, it keeps two pieces of mutable state that every
 * extractor sharing the instance sees: the branch sequence counter and the growing list of
 * out-of-scope records.
 */
package tgen.algo.branch;

import java.util.ArrayList;
import java.util.List;

import tgen.domain.branch.BranchId;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.OutOfScopeRecord;
import tgen.domain.code.MethodModel;
import tgen.domain.code.TypeModel;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.SourceLocation;
import tgen.domain.config.GeneratorConfig;

/**
 * 한 타깃 메서드 분석의 컨텍스트. 추출기가 본 컨텍스트와 {@link ConditionSite} 만으로 판정하도록 의존을
 * 주입받는다.
 *
 * <p>분기 id 는 본 컨텍스트 안에서 1부터 단조 증가한다.
 */
public final class ExtractionContext {

  private final BranchOwner owner;
  private final MethodModel method;
  private final TypeModel ownerType;
  private final ConditionNormalizer normalizer;
  private final SubjectResolver subjects;
  private final ConstantResolver constants;
  private final LocalFlowTable flow;
  private final GeneratorConfig.BranchConfig config;
  private final ResolutionScope scope;
  private final List<OutOfScopeRecord> outOfScope = new ArrayList<>();
  /**
   * Next number to hand out; numbering is per context, so two contexts for the same owner both
   * start at 1.
   */
  private int nextBranchSeq = 1;

  public ExtractionContext(
      BranchOwner owner,
      MethodModel method,
      TypeModel ownerType,
      ConditionNormalizer normalizer,
      SubjectResolver subjects,
      ConstantResolver constants,
      LocalFlowTable flow,
      GeneratorConfig.BranchConfig config,
      ResolutionScope scope) {
    this.owner = req(owner, "owner");
    this.method = req(method, "method");
    this.ownerType = req(ownerType, "ownerType");
    this.normalizer = req(normalizer, "normalizer");
    this.subjects = req(subjects, "subjects");
    this.constants = req(constants, "constants");
    this.flow = req(flow, "flow");
    this.config = req(config, "config");
    this.scope = req(scope, "scope");
  }

  /**
   * Every constructor argument passes through here, so a null argument fails construction with an
   * IllegalArgumentException that names the parameter.
   */
  private static <T> T req(T v, String name) {
    if (v == null) throw new IllegalArgumentException(name + " 은 null 일 수 없다");
    return v;
  }

  /** 다음 BranchId 부여 (owner 내 1증가). */
  public BranchId newBranchId() {
    // Post-increment: the first call gets sequence 1 and the second gets 2, and each call uses up
    // a number even if the id is later discarded.
    return new BranchId(owner, nextBranchSeq++);
  }

  public void addOutOfScope(ReasonCode reason, SourceLocation location) {
    // Each call adds a separate record with count 1; repeated reasons at the same location are not
    // merged.
    outOfScope.add(new OutOfScopeRecord(reason, 1, location));
  }

  public BranchOwner owner() {
    return owner;
  }

  public MethodModel method() {
    return method;
  }

  public TypeModel ownerType() {
    return ownerType;
  }

  public ConditionNormalizer normalizer() {
    return normalizer;
  }

  public SubjectResolver subjects() {
    return subjects;
  }

  public ConstantResolver constants() {
    return constants;
  }

  public LocalFlowTable flow() {
    return flow;
  }

  public GeneratorConfig.BranchConfig config() {
    return config;
  }

  public ResolutionScope scope() {
    return scope;
  }

  public NormalizeContext normalizeContext() {
    // A new NormalizeContext is built on every call from the same scope and config.
    return new NormalizeContext(scope, config);
  }

  public List<OutOfScopeRecord> outOfScopeRecords() {
    // Returns an unmodifiable snapshot; records added afterwards do not appear in a list that was
    // already returned.
    return List.copyOf(outOfScope);
  }
}
