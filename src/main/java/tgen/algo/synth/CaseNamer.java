/*
 * Builds test method names, either for a reachable case draft or for a branch arm that still needs
 * a placeholder. Both public methods build a candidate and pass it through unique. unique records
 * the name in the caller's used set and adds _2, _3 and so on when it collides, so that set
 * carries state across every call for one method. For a non-default draft, the tail joins three
 * parts: the subject assignment's last path step, a comparison token and a value token. It falls
 * back to c plus the case index when a part is missing or the result holds characters outside
 * ASCII letters, digits and underscore.
 */
package tgen.algo.synth;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import tgen.domain.body.ConstantValue;
import tgen.domain.branch.AssignmentRole;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.BranchCase;
import tgen.domain.branch.BranchValue;
import tgen.domain.branch.CaseArm;
import tgen.domain.branch.CompareOp;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.PathRoot;
import tgen.domain.branch.PathStep;
import tgen.domain.branch.RequiredAssignment;
import tgen.domain.common.Outcome;
import tgen.domain.plan.CaseKind;

/**
 * 사례 이름을 붙인다. 인자는 기본 이름·사례 작업안(또는 분기 칸)·사례 번호·이번 메서드에서 이미 쓴 이름
 * 집합(이 안에서 유일성 판정). 출력은 도달 사례 이름 또는 자리표시 이름이다. 같은 입력이면 같은 이름을 낸다.
 */
public final class CaseNamer {

  /** 도달 사례 이름: baseName + "_" + 꼬리(DEFAULT 사례면 "default"). 같은 집합 안에서 유일해야 한다. */
  public String name(final String baseName, final CasePlanDraft draft,
                     final int caseIndex, final Set<String> used) {
    if (baseName == null || baseName.isEmpty()) {
      throw new IllegalArgumentException("baseName 은 null·빈 문자열일 수 없다");
    }
    if (draft == null) {
      throw new IllegalArgumentException("draft 는 null 일 수 없다");
    }
    if (used == null) {
      throw new IllegalArgumentException("used 는 null 일 수 없다");
    }
    final String suffix;
    // A DEFAULT draft's assignments and representative are never read. With base calc and an empty
    // used set this gives calc_default, and a second DEFAULT draft then gives calc_default_2.
    if (draft.kind() == CaseKind.DEFAULT) {
      suffix = "default";
    } else {
      suffix = caseSuffix(draft, caseIndex);
    }
    return unique(baseName + "_" + suffix, used);
  }

  /** 자리표시 이름: baseName + "_todo_b<분기번호>_<true|false|other|case>". */
  public String placeholderName(final String baseName, final BranchCase c,
                                final Set<String> used) {
    if (baseName == null || baseName.isEmpty() || c == null || used == null) {
      throw new IllegalArgumentException("인자는 null·빈 문자열일 수 없다");
    }
    final String side;
    // Every arm maps to one of four sides. An arm not listed here throws rather than getting a
    // name, so a new CaseArm value must be added to one of these groups.
    switch (c.arm()) {
      case TRUE:
      case LOOP_ENTERED:
      case TAG_INCLUDED:
      case WHEN:
        side = "true";
        break;
      case FALSE:
      case LOOP_SKIPPED:
      case TAG_EXCLUDED:
        side = "false";
        break;
      case ELSE:
      case OTHERWISE:
      case SWITCH_DEFAULT:
        side = "other";
        break;
      case SWITCH_LABEL:
        side = "case";
        break;
      default:
        throw new IllegalArgumentException("알 수 없는 분기 칸: " + c.arm());
    }
    // Example: base calc, a branch point with sequence 4 and arm ELSE give calc_todo_b4_other.
    final String suffix = "todo_b" + c.id().point().sequence() + "_" + side;
    return unique(baseName + "_" + suffix, used);
  }

  // ---- 사례 이름 꼬리 ----

  /** 주제 입력 + 비교 + 기대 상수 로 짠 읽기 쉬운 식별자. 만들 수 없거나 안전하지 못하면 "c"+번호. */
  private String caseSuffix(final CasePlanDraft draft, final int caseIndex) {
    final Optional<BranchCase> rep = draft.representative();
    final RequiredAssignment subject = subjectOf(draft);
    // The operator token reads the representative arm's atom, so both a subject and a
    // representative are required. A draft with no assignments always gets the numeric tail.
    if (subject == null || rep.isEmpty()) {
      return "c" + caseIndex;
    }
    final String subjectName = lastStepName(subject.path());
    final String op = opToken(rep.get(), subject);
    final String val = valueToken(subject.value());
    // Example: subject path p0 then field count, a TRUE arm whose atom is GT, and subject value
    // IntConst -3 give count_gt_m3.
    final StringBuilder sb = new StringBuilder(ident(subjectName));
    sb.append('_').append(op);
    // An empty value token drops the last part, so a value that cannot be named leaves just
    // subject and operator, such as count_isNull.
    if (!val.isEmpty()) {
      sb.append('_').append(val);
    }
    final String s = sb.toString();
    // ident keeps any Java identifier character, including dollar signs and non-ASCII letters.
    // This stricter check can therefore still reject the tail and switch to c plus the index.
    return isSafe(s) ? s : "c" + caseIndex;
  }

  /** 주제(SUBJECT) 배정 — 없으면 첫 배정, 배정이 없으면 null. */
  private static RequiredAssignment subjectOf(final CasePlanDraft draft) {
    // SUBJECT is searched first. Otherwise the first entry in the map's iteration order is taken,
    // which for the draft's LinkedHashMap is insertion order.
    for (final Map.Entry<String, RequiredAssignment> e : draft.assign().entrySet()) {
      if (e.getValue().role() == AssignmentRole.SUBJECT) {
        return e.getValue();
      }
    }
    for (final RequiredAssignment ra : draft.assign().values()) {
      return ra;
    }
    return null;
  }

  /** 비교 연산 토큰 — null/empty 값이면 그 토큰, 아니면 대표 분기 칸의 atom 비교 연산. */
  private static String opToken(final BranchCase c, final RequiredAssignment subject) {
    // Null and empty subject values take precedence over the atom's operator, because the value
    // already says which side of the check is reached.
    if (subject.value() instanceof BranchValue.IntentionalNullBranchValue) {
      return "isNull";
    }
    if (subject.value() instanceof BranchValue.EmptyBranchValue) {
      return "empty";
    }
    if (c.atom().isPresent()) {
      final AtomicCondition atom = c.atom().get();
      // CaseArm.TRUE, a switch label and a <when> (each entered when its atom holds) count as the
      // true side. Every other arm, LOOP_ENTERED included, gets the negated token for operators
      // that have one.
      final boolean t = c.arm() == CaseArm.TRUE || c.arm() == CaseArm.SWITCH_LABEL
          || c.arm() == CaseArm.WHEN;
      return token(atom.op(), t);
    }
    return "eq";
  }

  /** 비교 연산 + 참/거짓 쪽 → 짧은 토큰. */
  private static String token(final CompareOp op, final boolean trueSide) {
    // Ordering operators give the same token on both sides, so the FALSE arm of x < 5 still reads
    // lt. Equality, null, empty, boolean and key checks flip.
    switch (op) {
      case EQ:
      case EQ_IGNORE_CASE:
        return trueSide ? "eq" : "ne";
      case NE:
        return trueSide ? "ne" : "eq";
      case LT:
        return "lt";
      case LE:
        return "le";
      case GT:
        return "gt";
      case GE:
        return "ge";
      case IS_NULL:
        return trueSide ? "isNull" : "notNull";
      case IS_EMPTY:
        return trueSide ? "empty" : "notEmpty";
      case IS_TRUE:
        return trueSide ? "true" : "false";
      case INSTANCE_OF:
        return "instanceOf";
      case KEY_PRESENT:
        return trueSide ? "hasKey" : "noKey";
      default:
        throw new IllegalArgumentException("알 수 없는 비교 연산: " + op);
    }
  }

  /**
   * 기대 값 토큰. 상수 참조면 참조 텍스트의 마지막 이름, 그 밖의 상수·이웃값·표본값이면 상수 종류별 짧은
   * 형태. 만들지 못하면 빈 문자열(=주제 + 연산 꼬리만).
   */
  private static String valueToken(final BranchValue v) {
    // A named constant is preferred over its evaluated value, so the reference Status.ACTIVE
    // yields ACTIVE.
    if (v instanceof BranchValue.ConstantBranchValue c && c.operand().referenceText().isPresent()) {
      return ident(lastName(c.operand().referenceText().get()));
    }
    // A constant with no reference text and a value outcome that is not Ok falls through to the
    // empty token.
    if (v instanceof BranchValue.ConstantBranchValue c
        && c.operand().value() instanceof Outcome.Ok<ConstantValue> ok) {
      return constToken(ok.value());
    }
    if (v instanceof BranchValue.NeighborBranchValue n) {
      return constToken(n.value());
    }
    if (v instanceof BranchValue.SampleBranchValue s) {
      return constToken(s.value());
    }
    return "";
  }

  /** 상수 → 이름에 넣을 짧은 안전 토큰(못 만들면 ""). 음수는 "m" 접두로 적는다. */
  private static String constToken(final ConstantValue v) {
    if (v instanceof ConstantValue.StringConst s) {
      final String val = s.value();
      if (val.isEmpty()) {
        return "empty";
      }
      // A non-empty string is used as it is only when it has at most 20 characters and all of them
      // are ASCII letters, digits or underscores. Otherwise the value is left out of the name.
      return isSafe(val) && val.length() <= 20 ? val : "";
    }
    if (v instanceof ConstantValue.IntConst i) {
      // A minus sign cannot appear in an identifier, so -3 becomes m3 while 7 stays 7.
      return i.value() < 0 ? "m" + -i.value() : String.valueOf(i.value());
    }
    if (v instanceof ConstantValue.LongConst l) {
      return l.value() < 0 ? "m" + -l.value() : String.valueOf(l.value());
    }
    if (v instanceof ConstantValue.EnumConst e) {
      return ident(e.constantName());
    }
    if (v instanceof ConstantValue.CharConst c) {
      return isSafeChar(c.value()) ? String.valueOf(c.value()) : "";
    }
    // 그 밖의 상수는 이름 토큰으로 쓰지 않는다.
    return "";
  }

  /** 주제 경로 마지막 칸 이름 — 칸이 없으면 "p"+인자 번호 또는 "arg", 이름 없는 칸이면 "val". */
  private static String lastStepName(final InputPath path) {
    // A path with no steps is named after its root: parameter index 2 gives p2, and any other root
    // gives arg.
    if (path.steps().isEmpty()) {
      if (path.root() instanceof PathRoot.ParameterRoot p) {
        return "p" + p.index();
      }
      return "arg";
    }
    final PathStep s = path.steps().get(path.steps().size() - 1);
    if (s instanceof PathStep.GetterStep g) {
      return g.property();
    }
    if (s instanceof PathStep.FieldStep f) {
      return f.field();
    }
    if (s instanceof PathStep.PropertyStep p) {
      return p.property();
    }
    // Only string map keys yield a name. The raw key can hold any characters, which ident later
    // turns into underscores.
    if (s instanceof PathStep.MapKeyStep m && m.key() instanceof ConstantValue.StringConst sk) {
      return sk.value();
    }
    return "val";
  }

  /** 상수 참조 텍스트에서 마지막 이름 칸만 (Cls.FIELD → FIELD). */
  private static String lastName(final String ref) {
    final int dot = ref.lastIndexOf('.');
    return dot < 0 ? ref : ref.substring(dot + 1);
  }

  /** 방문 집합에서 유일화 — 이미 있으면 _2, _3 …을 붙인다. */
  static String unique(final String name, final Set<String> used) {
    // Set.add returns false when the name is already present, so one call both tests and reserves
    // it. Example: if calc_default and calc_default_2 are taken, the result is calc_default_3.
    if (used.add(name)) {
      return name;
    }
    int n = 2;
    while (!used.add(name + "_" + n)) {
      n++;
    }
    return name + "_" + n;
  }

  /** 식별자에 쓸 수 없는 글자를 '_' 로 바꾼다(빈 결과면 "v"). */
  private static String ident(final String s) {
    // Characters are replaced one for one, so the length is kept; user-id becomes user_id.
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      final char c = s.charAt(i);
      sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
    }
    final String out = sb.toString();
    return out.isEmpty() ? "v" : out;
  }

  private static boolean isSafe(final String s) {
    if (s.isEmpty()) {
      return false;
    }
    for (int i = 0; i < s.length(); i++) {
      // && binds tighter than ||, so a character fails when it is neither underscore nor letter or
      // digit, or when its code is 0x80 or above.
      if (s.charAt(i) != '_' && !Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) >= 0x80) {
        return false;
      }
    }
    return true;
  }

  private static boolean isSafeChar(final char c) {
    return c < 0x80 && (Character.isLetterOrDigit(c) || c == '_');
  }
}
