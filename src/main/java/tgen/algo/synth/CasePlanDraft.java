/*
 * Holds one test case while it is being built: its kind, its assignments keyed by path, the ids of
 * the branch arms it covers, and the arm used as its representative for naming. Drafts are
 * compared with assignEquals and grow through addCover.
 */
package tgen.algo.synth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchCaseId;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.plan.CaseKind;

/**
 * 사례 1개의 작업안 — 배정(assign) + 덮은 분기 칸 목록 + 대표 분기 칸. 값은 아직 없다. 만든 뒤엔 덮은
 * 목록을 덧붙일 뿐이다.
 */
public final class CasePlanDraft {

  /** 사례 종류. */
  private CaseKind kind;

  /** 경로 키 → 배정. */
  private final Map<String, RequiredAssignment> assign;

  /** 이 사례가 덮는 분기 칸. */
  private final List<BranchCaseId> covers;

  /** 대표 분기 칸 — 이름의 근거. */
  private Optional<BranchCase> representative;

  public CasePlanDraft(final CaseKind kind,
                       final Map<String, RequiredAssignment> assign,
                       final Optional<BranchCase> representative) {
    if (kind == null || assign == null || representative == null) {
      throw new IllegalArgumentException("CasePlanDraft 의 인자는 null 일 수 없다");
    }
    this.kind = kind;
    // Copying into a LinkedHashMap keeps insertion order and hides later changes made to the
    // caller's map.
    this.assign = new LinkedHashMap<>(assign);
    this.covers = new ArrayList<>();
    this.representative = representative;
  }

  public CaseKind kind() {
    return kind;
  }

  public Map<String, RequiredAssignment> assign() {
    // The internal map and list are returned directly, so edits made through these accessors
    // change the draft.
    return assign;
  }

  public List<BranchCaseId> covers() {
    return covers;
  }

  public Optional<BranchCase> representative() {
    return representative;
  }

  /** 이 사례가 덮는 분기 칸을 덧붙인다(대표가 없으면 이 칸을 대표로 삼는다). */
  public void addCover(final BranchCase c) {
    if (c == null) {
      throw new IllegalArgumentException("c 는 null 일 수 없다");
    }
    covers.add(c.id());
    // The first covered arm becomes the representative only when none was set. Later covers just
    // extend the list.
    if (representative.isEmpty()) {
      representative = Optional.of(c);
    }
  }

  /** 배정 동일 판정(경로 키 + 값 일치). */
  public boolean assignEquals(final Map<String, RequiredAssignment> other) {
    // Key sets are compared first, so other.get below always finds an entry. Roles are ignored;
    // only the values must be equal.
    if (!assign.keySet().equals(other.keySet())) {
      return false;
    }
    for (final Map.Entry<String, RequiredAssignment> e : assign.entrySet()) {
      final RequiredAssignment o = other.get(e.getKey());
      if (!e.getValue().value().equals(o.value())) {
        return false;
      }
    }
    return true;
  }
}
