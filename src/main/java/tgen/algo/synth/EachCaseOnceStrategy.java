/*
 * Turns branch arms into case drafts, one draft per distinct set of entry assignment values. The
 * list always starts with one DEFAULT draft that has no assignments. Each arm is then checked for
 * feasibility, and its entry assignments are merged by path key in role order and checked for
 * conflicts. The arm is then either added to a draft with equal values or made into a new draft
 * whose kind comes from kindOf. The result always reports zero cut cases.
 */
package tgen.algo.synth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.branch.AssignmentRole;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchOwner;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.CaseArm;
import tgen.domain.branch.CompareOp;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.PathRoot;
import tgen.domain.branch.PathStep;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.Tri;
import tgen.domain.plan.CaseKind;

/**
 * 분기 칸마다 진입 배정으로 사례를 하나씩 만드는 구성 방식. 배정이 같은 칸들은 한 사례로 겹치고, 도달 불가
 * 칸은 제외하며, 진입 배정을 얻지 못한 칸은 자리표시 후보로 넘긴다. 진입 배정이 서로 모순이면(같은 경로에
 * 다른 값, 또는 null/빈 값 경로 아래 배정) 진단을 남기고 도달 불가로 돌린다.
 */
public final class EachCaseOnceStrategy implements CaseCombinationStrategy {

  @Override
  public CombinationResult combine(final List<BranchCase> cases, final int maxCasesPerMethod) {
    if (cases == null) {
      throw new IllegalArgumentException("cases 는 null 일 수 없다");
    }
    final List<CasePlanDraft> drafts = new ArrayList<>();
    // 기본 사례 — 분기가 전혀 없어도 1개는 나오게 한다.
    drafts.add(new CasePlanDraft(CaseKind.DEFAULT, new LinkedHashMap<>(), Optional.empty()));
    final List<BranchCase> placeholders = new ArrayList<>();
    final List<BranchCase> infeasible = new ArrayList<>();
    final List<Diagnostic> diagnostics = new ArrayList<>();

    for (final BranchCase c : cases) {
      // Only a definite NO is excluded; an arm with any other feasibility value still becomes a
      // case.
      if (c.feasible() == Tri.NO) {
        infeasible.add(c);
        continue;
      }
      // Any entry outcome that is not Ok sends the arm to placeholders, and no diagnostic is
      // added.
      if (!(c.entry() instanceof Outcome.Ok<List<RequiredAssignment>> entryOk)) {
        placeholders.add(c);  // 진입 배정을 얻지 못함 → 자리표시 후보
        continue;
      }
      // 경로 키별로 진입 배정을 모으며 같은 경로의 값 충돌을 검사한다.
      final Map<String, RequiredAssignment> assign =
          new LinkedHashMap<>();
      boolean contradiction = false;
      // Role order places SUBJECT last. When two assignments share a path with equal values, put
      // keeps the SUBJECT one.
      for (final RequiredAssignment ra : ordered(entryOk.value())) {
        if (ra.value() instanceof BranchValue.DefaultBranchValue) {
          continue;  // 기본값은 배정하지 않는다
        }
        final String key = pathKey(ra.path());
        final RequiredAssignment prev = assign.get(key);
        // Example: if a REACH assignment sets p0.name to a and the SUBJECT assignment sets it to
        // b, the loop stops and the arm counts as contradictory.
        if (prev != null && !prev.value().equals(ra.value())) {
          contradiction = true;
          break;
        }
        assign.put(key, ra);
      }
      // Both kinds of conflict are reported as SYN_CASE_CONTRADICTION, and the arm moves to
      // infeasible rather than placeholders.
      if (contradiction || !prefixConsistent(assign)) {
        diagnostics.add(diag(ReasonCodes.SYN_CASE_CONTRADICTION,
            "진입 조건이 모순(도달 불가): " + c.label()));
        infeasible.add(c);
        continue;
      }
      // Since default values are skipped, an arm whose entry holds only defaults ends with an
      // empty map. It then matches the initial DEFAULT draft and becomes that draft's
      // representative.
      final CasePlanDraft match = findMatch(drafts, assign);
      if (match != null) {
        match.addCover(c);
      } else {
        // The arm is passed both as representative and as first cover. Because a representative is
        // already set, addCover only records the arm's id.
        final CasePlanDraft d = new CasePlanDraft(kindOf(c, assign), assign, Optional.of(c));
        d.addCover(c);
        drafts.add(d);
      }
    }

    // 이 방식은 사례를 잘라내지 않는다.
    int truncatedExtras = 0;
    return new CombinationResult(drafts, placeholders, infeasible, diagnostics, truncatedExtras);
  }

  /** 배정을 역할 순(REACH → NEUTRAL → SUBJECT)으로 늘어놓는다. */
  private static List<RequiredAssignment> ordered(final List<RequiredAssignment> ras) {
    // Assignments with any other role are not copied, and within one role the input order is kept.
    final List<RequiredAssignment> out = new ArrayList<>();
    for (final AssignmentRole role : new AssignmentRole[] {AssignmentRole.REACH,
      AssignmentRole.NEUTRAL, AssignmentRole.SUBJECT}) {
      for (final RequiredAssignment ra : ras) {
        if (ra.role() == role) {
          out.add(ra);
        }
      }
    }
    return out;
  }

  /** 같은 배정을 가진 기존 초안을 찾는다(없으면 null). */
  private static CasePlanDraft findMatch(final List<CasePlanDraft> drafts,
                                         final Map<String, RequiredAssignment> assign) {
    for (final CasePlanDraft d : drafts) {
      if (d.assignEquals(assign)) {
        return d;
      }
    }
    return null;
  }

  /** 사례 종류 판별. */
  private static CaseKind kindOf(final BranchCase c,
                                 final Map<String, RequiredAssignment> assign) {
    // Checks run in a fixed priority: an SQL owner first, then a null subject, then the atom's
    // operator, then the arm. A GE atom on an ELSE arm gives BOUNDARY, while an EQ atom on an ELSE
    // arm gives BRANCH_NEGATION.
    if (c.id().point().owner() instanceof BranchOwner.SqlStatementOwner) {
      return CaseKind.SQL_BRANCH;
    }
    for (final RequiredAssignment ra : assign.values()) {
      if (ra.role() == AssignmentRole.SUBJECT
          && ra.value() instanceof BranchValue.IntentionalNullBranchValue) {
        return CaseKind.NULL_CHECK;
      }
    }
    if (c.atom().isPresent()) {
      final AtomicCondition atom = c.atom().get();
      final CompareOp op = atom.op();
      if (op == CompareOp.IS_TRUE) {
        return CaseKind.BOOLEAN_FLAG;
      }
      if (op == CompareOp.IS_NULL) {
        return CaseKind.NULL_CHECK;
      }
      if (op == CompareOp.LT || op == CompareOp.LE || op == CompareOp.GT || op == CompareOp.GE) {
        return CaseKind.BOUNDARY;
      }
    }
    if (c.arm() == CaseArm.FALSE || c.arm() == CaseArm.ELSE) {
      return CaseKind.BRANCH_NEGATION;
    }
    return CaseKind.BRANCH_VALUE;
  }

  // ---- 경로 키·검문·진단 ----

  /** 입력 경로 전체 키(루트 + 점으로 이은 스텝). */
  public static String pathKey(final InputPath path) {
    // Example: parameter 1, getter user, string map key id and index 0 give p1.user.[id].[0].
    // Drafts are matched and merged on this string.
    final StringBuilder sb = new StringBuilder(rootKey(path.root()));
    for (final PathStep s : path.steps()) {
      sb.append('.').append(stepKey(s));
    }
    return sb.toString();
  }

  private static String rootKey(final PathRoot r) {
    if (r instanceof PathRoot.ParameterRoot p) {
      return "p" + p.index();
    }
    if (r instanceof PathRoot.ReceiverRoot) {
      return "this";
    }
    if (r instanceof PathRoot.SqlParameterRoot) {
      return "sql";
    }
    // Unknown roots and steps fall back to their class's simple name, so they still produce a key.
    return r.getClass().getSimpleName();
  }

  private static String stepKey(final PathStep s) {
    if (s instanceof PathStep.GetterStep g) {
      return g.property();
    }
    if (s instanceof PathStep.FieldStep f) {
      return f.field();
    }
    if (s instanceof PathStep.MapKeyStep m) {
      return "[" + constKey(m.key()) + "]";
    }
    if (s instanceof PathStep.IndexStep i) {
      return "[" + i.index() + "]";
    }
    if (s instanceof PathStep.SelfStep) {
      return "self";
    }
    if (s instanceof PathStep.PropertyStep p) {
      return p.property();
    }
    return s.getClass().getSimpleName();
  }

  private static String constKey(final ConstantValue v) {
    if (v instanceof ConstantValue.StringConst s) {
      return s.value();
    }
    if (v instanceof ConstantValue.IntConst i) {
      return String.valueOf(i.value());
    }
    if (v instanceof ConstantValue.LongConst l) {
      // The L suffix keeps LongConst 5 apart from IntConst 5 in keys.
      return l.value() + "L";
    }
    if (v instanceof ConstantValue.CharConst c) {
      return "'" + c.value() + "'";
    }
    if (v instanceof ConstantValue.BooleanConst b) {
      return String.valueOf(b.value());
    }
    return v.toString();
  }

  /** null/빈 값으로 정한 경로 아래에 다른 배정이 붙어 있으면 false. */
  public static boolean prefixConsistent(final Map<String, RequiredAssignment> assign) {
    for (final Map.Entry<String, RequiredAssignment> e : assign.entrySet()) {
      final BranchValue v = e.getValue().value();
      final boolean nullOrEmpty = v instanceof BranchValue.IntentionalNullBranchValue
          || v instanceof BranchValue.EmptyBranchValue;
      if (!nullOrEmpty) {
        continue;
      }
      // The trailing dot means p0 matches only children such as p0.name, not a sibling key such as
      // p01.
      final String prefix = e.getKey() + ".";
      for (final String other : assign.keySet()) {
        if (other.startsWith(prefix)) {
          return false;
        }
      }
    }
    return true;
  }

  private static Diagnostic diag(final ReasonCode code, final String msg) {
    // Every diagnostic from this strategy has INFO severity and the fixed text (combine).
    return new Diagnostic(Severity.INFO, code, msg, null, "(combine)", List.of());
  }
}
