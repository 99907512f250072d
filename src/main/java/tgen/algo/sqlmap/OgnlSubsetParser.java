/*
 * Turns one if-test expression into a Condition tree by recursive descent, one parse call per
 * string. parse resets the cursor fields src and pos and runs orExpr, andExpr, notExpr, relExpr
 * and then operand, so or binds loosest, then and, then not, with comparisons tightest;
 * parentheses re-enter orExpr. Every form it cannot model becomes an OpaqueCondition and sets a
 * one-element flag array passed down the recursion, which parse returns as anyOpaque. Because the
 * cursor lives in fields, one instance must not parse two strings at once.
 */
package tgen.algo.sqlmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.branch.AtomicCondition;
import tgen.domain.branch.CompareOp;
import tgen.domain.branch.CompositeCondition;
import tgen.domain.branch.Condition;
import tgen.domain.branch.ConstantOperand;
import tgen.domain.branch.InputPath;
import tgen.domain.branch.LogicOp;
import tgen.domain.branch.OpaqueClass;
import tgen.domain.branch.OpaqueCondition;
import tgen.domain.branch.OperandKind;
import tgen.domain.branch.PathRoot;
import tgen.domain.branch.PathStep;
import tgen.domain.code.ValueProvenance;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.sqlmap.StatementId;

/**
 * {@code <if test>} 의 OGNL 부분집합 → {@link Condition} 식 파서.
 *
 * <p>지원: {@code == != < <= > >=} (및 문자 alias {@code lt lte gt gte neq eq}), {@code and or not}
 * ({@code && || !}), 괄호 {@code ( )}, {@code _parameter.x.y} 경로, 리터럴
 * (문자열/숫자/boolean/{@code null}). 경로는 선언된 {@code alias -> [PathStep]} 접두로 해석한다.
 *
 * <p>미지원 형식(메서드 호출 <code>(args)</code>·프로퍼티끼리 비교 등)은
 * <b>추측하지 않고</b> {@link OpaqueCondition} 으로 표면화한다.
 *
 * <p><b>truthiness</b>: 비교 없는 단독 경로(<code>&lt;if test="name"&gt;</code>)는 타입 미상이라
 * truthiness로 죽은 가지를 표현할 수 없다 → {@code UNSUPPORTED_FORM} OpaqueCondition.
 */
public final class OgnlSubsetParser {

  /** 파싱 결과 + 내부에서 만난 불투명 부분 여부(부분분석 판정용). */
  public record ParsedTest(Condition condition, boolean anyOpaque) {}

  private final StatementId statement;
  private final SourceLocation loc;
  /**
   * Maps an alias to the path steps that replace the alias's first segment in pathOf; it is copied
   * at construction, so later changes to the caller's map are not seen.
   */
  private final Map<String, List<PathStep>> aliasPrefix;
  /**
   * Text and cursor of the current parse; every lexing helper reads and advances pos, and parse
   * resets both before each run.
   */
  private String src;
  private int pos;

  public OgnlSubsetParser(StatementId statement, SourceLocation loc,
      Map<String, List<PathStep>> aliasPrefix) {
    this.statement = statement;
    this.loc = loc;
    // Map.copyOf throws NullPointerException for null keys or values, so every alias and step list
    // must be non-null.
    this.aliasPrefix = Map.copyOf(aliasPrefix);
  }

  /**
   * Bad syntax never throws here: a RuntimeException from the lexers (unclosed string, missing
   * ')', unparsable number) or text left after the top-level expression turns the whole test into
   * one SQL_OGNL_SYNTAX opaque condition. Only a null test throws.
   */
  public ParsedTest parse(String test) {
    if (test == null) {
      throw new IllegalArgumentException("test 는 null 일 수 없다");
    }
    this.src = test;
    this.pos = 0;
    // A single-element array lets nested calls set the flag without returning it; the flag can be
    // set even when the result is a real tree, e.g. "a == 1 and b" yields an AND whose second part
    // is opaque.
    boolean[] opaque = {false};
    Condition c;
    try {
      c = orExpr(opaque);
      skipWs();
      // For "list.size() > 0", operand stops before '(' and relExpr returns a truthiness opaque,
      // leaving "() > 0" unread, so this branch replaces the whole string with a syntax opaque.
      if (pos < src.length()) {
        return new ParsedTest(opaqueCondition(test, ReasonCodes.SQL_OGNL_SYNTAX,
            "식을 끝까지 해석하지 못함"), true);
      }
    } catch (RuntimeException e) {
      return new ParsedTest(opaqueCondition(test, ReasonCodes.SQL_OGNL_SYNTAX,
          "구문 오류: " + e.getMessage()), true);
    }
    return new ParsedTest(c, opaque[0]);
  }

  // --- 재귀 하강 ---

  private Condition orExpr(boolean[] opaque) {
    List<Condition> parts = new java.util.ArrayList<>();
    parts.add(andExpr(opaque));
    while (true) {
      skipWs();
      if (matchKeyword("or") || match("||")) {
        parts.add(andExpr(opaque));
      } else {
        break;
      }
    }
    // A single part is returned as is, so a one-element OR composite is never built.
    return parts.size() == 1 ? parts.get(0) : new CompositeCondition(LogicOp.OR, parts);
  }

  private Condition andExpr(boolean[] opaque) {
    List<Condition> parts = new java.util.ArrayList<>();
    parts.add(notExpr(opaque));
    while (true) {
      skipWs();
      if (matchKeyword("and") || match("&&")) {
        parts.add(notExpr(opaque));
      } else {
        break;
      }
    }
    // As in orExpr, one part means no AND composite.
    return parts.size() == 1 ? parts.get(0) : new CompositeCondition(LogicOp.AND, parts);
  }

  private Condition notExpr(boolean[] opaque) {
    skipWs();
    // not and ! may repeat; each level recurses and flips the result, so "!!a == 1" ends
    // un-negated. Because the operand of not is a whole relExpr, "not a == 1" negates the
    // comparison, not just a.
    if (matchKeyword("not") || match("!")) {
      Condition inner = notExpr(opaque);
      return negate(inner, opaque);
    }
    return relExpr(opaque);
  }

  private Condition relExpr(boolean[] opaque) {
    skipWs();
    // A parenthesised group is parsed as a full orExpr and returned without wrapping; a missing
    // ')' throws and parse reports a syntax opaque.
    if (peek() == '(') {
      pos++;
      Condition c = orExpr(opaque);
      skipWs();
      expect(')');
      return c;
    }
    int start = pos;
    Operand left = operand();
    skipWs();
    CompareOp op = relOp();
    if (op == null) {
      // 비교 없는 단독 피연산자(truthiness) — 타입 미상 → UNSUPPORTED_FORM OpaqueCondition
      opaque[0] = true;
      // The opaque text is just this operand; unsupported operands such as method calls also land
      // here when no operator follows them.
      return opaqueCondition(src.substring(start, pos).trim(), ReasonCodes.SQL_OGNL_TRUTHINESS,
          "비교 없는 진리값(타입 미상)");
    }
    skipWs();
    Operand right = operand();
    // The text spans both operands and the operator, and is used only when toAtomic gives up.
    return toAtomic(left, op, right, opaque, src.substring(start, Math.min(pos, src.length())).trim());
  }

  private Condition toAtomic(Operand left, CompareOp op, Operand right, boolean[] opaque,
      String text) {
    // pathOp is the first side holding a path and litOp the first side without one; they are
    // opposite operands only when exactly one side is a path.
    Operand pathOp = left.path != null ? left : (right.path != null ? right : null);
    Operand litOp = (left.path == null) ? left : (right.path == null ? right : null);
    // ^ binds tighter than &&, so this requires exactly one path side; path-to-path and
    // literal-to-literal both fall through to the unsupported result.
    if (pathOp != null && left.path != null ^ right.path != null) {
      InputPath subject = pathOp.path;
      // Comparing with null yields an IS_NULL atom with no comparand: "x != null" sets negated, "x
      // == null" does not.
      if (litOp.isNull) {
        boolean negated = (op == CompareOp.NE);
        return new AtomicCondition(subject, CompareOp.IS_NULL, Optional.empty(), negated);
      }
      // A non-path side with no literal is an unsupported operand, e.g. a method call.
      if (litOp.literal == null) {
        opaque[0] = true;
        return opaqueCondition(text, ReasonCodes.SQL_OGNL_UNSUPPORTED, "상수 아닌 비교 대상");
      }
      boolean negated = (op == CompareOp.NE);
      // NE is stored as EQ with negated set, so the atom only ever sees EQ, LT, LE, GT or GE.
      CompareOp eff = switch (op) {
        case EQ, NE -> CompareOp.EQ;
        default -> op;
      };
      // 리터럴이 왼쪽이면 비교 방향을 경로 기준으로 뒤집는다
      if (pathOp == right) {
        // E.g. "5 < _parameter.age" becomes age GT 5.
        eff = switch (eff) {
          case LT -> CompareOp.GT;
          case LE -> CompareOp.GE;
          case GT -> CompareOp.LT;
          case GE -> CompareOp.LE;
          default -> eff;
        };
      }
      return new AtomicCondition(subject, eff,
          Optional.of(operand(litOp.literal)), negated);
    }
    // 경로 대 경로 등 — 미지원
    opaque[0] = true;
    return opaqueCondition(text, ReasonCodes.SQL_OGNL_UNSUPPORTED, "프로퍼티끼리 비교 — 미해석");
  }

  private CompareOp relOp() {
    // Two-character operators are tried before their one-character prefixes so "<=" is not read as
    // "<" then "="; word aliases come last and need an identifier boundary.
    if (match("==")) return CompareOp.EQ;
    if (match("!=")) return CompareOp.NE;
    if (match("<=")) return CompareOp.LE;
    if (match(">=")) return CompareOp.GE;
    if (match("<")) return CompareOp.LT;
    if (match(">")) return CompareOp.GT;
    if (matchKeyword("eq")) return CompareOp.EQ;
    if (matchKeyword("neq")) return CompareOp.NE;
    if (matchKeyword("lte")) return CompareOp.LE;
    if (matchKeyword("gte")) return CompareOp.GE;
    if (matchKeyword("lt")) return CompareOp.LT;
    if (matchKeyword("gt")) return CompareOp.GT;
    return null;
  }

  private Operand operand() {
    skipWs();
    // peek returns 0 at end of input, which matches no branch, so a missing operand becomes
    // unsupported.
    char c = peek();
    if (c == '\'' || c == '"') {
      // The content is taken as is up to the next identical quote character, with no escape
      // handling.
      return Operand.lit(new ConstantValue.StringConst(readString(c)));
    }
    // A leading '-' always starts a number, so a lone "-" fails in readNumber and parse reports a
    // syntax opaque.
    if (c == '-' || Character.isDigit(c)) {
      return readNumber();
    }
    if (isIdentStart(c)) {
      String word = readPath();
      // These keywords match only the whole word; "null.x" stays a path.
      if (word.equals("null")) return Operand.ofNull();
      if (word.equals("true")) return Operand.lit(new ConstantValue.BooleanConst(true));
      if (word.equals("false")) return Operand.lit(new ConstantValue.BooleanConst(false));
      // 메서드 호출 <name>(...) — 미지원
      skipWs();
      if (peek() == '(' || word.contains("(")) {
        return Operand.unsupported();
      }
      return Operand.ofPath(pathOf(word));
    }
    return Operand.unsupported();
  }

  /** 경로 "a.b.c" → InputPath (alias 접두 재작성 / _parameter 루트). */
  private InputPath pathOf(String dotted) {
    // Segments after the first become PropertySteps; empty ones from doubled dots are dropped, so
    // "a..b" gives a then b. Brackets stay inside a segment, so "a[0].b" gives property "a[0]"
    // then b.
    String[] segs = dotted.split("\\.");
    List<PathStep> steps = new java.util.ArrayList<>();
    String first = segs[0];
    int start;
    PathRoot root;
    // All three branches use the statement's SqlParameterRoot and differ only in the first
    // segment: _parameter becomes SelfStep, a known alias expands to its declared steps, anything
    // else becomes a property of that name. With alias item mapped to [S], "item.name" gives S
    // then name.
    if (first.equals("_parameter")) {
      root = new PathRoot.SqlParameterRoot(statement);
      start = 1;
      steps.add(new PathStep.SelfStep());
    } else if (aliasPrefix.containsKey(first)) {
      root = new PathRoot.SqlParameterRoot(statement);
      steps.addAll(aliasPrefix.get(first));
      start = 1;
    } else {
      // 미해석 별칭 — _parameter 의 프로퍼티로 가정
      root = new PathRoot.SqlParameterRoot(statement);
      steps.add(new PathStep.PropertyStep(first));
      start = 1;
    }
    for (int i = start; i < segs.length; i++) {
      if (!segs[i].isEmpty()) {
        steps.add(new PathStep.PropertyStep(segs[i]));
      }
    }
    return new InputPath(root, steps, List.of(), Optional.empty());
  }

  private Condition negate(Condition c, boolean[] opaque) {
    // Negation applies only to atoms, by flipping negated; anything else becomes an opaque
    // carrying the whole source text rather than the negated part, e.g. "not (a == 1 and b == 2)".
    if (c instanceof AtomicCondition a) {
      return new AtomicCondition(a.subject(), a.op(), a.comparand(), !a.negated());
    }
    opaque[0] = true;
    return opaqueCondition(src, ReasonCodes.SQL_OGNL_UNSUPPORTED, "not 적용 대상이 원자 아님");
  }

  // --- 렉싱 ---

  private String readPath() {
    // Consumes identifier characters plus '.', '[' and ']', stopping at the first other character,
    // including '(' and whitespace.
    int start = pos;
    while (pos < src.length()) {
      char c = src.charAt(pos);
      if (isIdentPart(c) || c == '.' || c == '[' || c == ']' || c == '_') {
        pos++;
      } else {
        break;
      }
    }
    return src.substring(start, pos);
  }

  /**
   * Requires pos on the opening quote; a missing closing quote throws, which parse turns into a
   * syntax opaque.
   */
  private String readString(char quote) {
    pos++; // 여는 따옴표
    int start = pos;
    while (pos < src.length() && src.charAt(pos) != quote) {
      pos++;
    }
    if (pos >= src.length()) {
      throw new IllegalStateException("닫히지 않은 문자열");
    }
    String s = src.substring(start, pos);
    pos++; // 닫는 따옴표
    return s;
  }

  /**
   * Reads an optional '-', then digits and dots, then at most one suffix letter, which is
   * stripped. Only a dot selects DoubleConst; otherwise int is tried and overflow falls back to
   * long, e.g. "3000000000" gives LongConst and "10L" gives IntConst 10. Text such as "1.2.3"
   * throws NumberFormatException, which parse catches.
   */
  private Operand readNumber() {
    int start = pos;
    if (peek() == '-') pos++;
    boolean dot = false;
    while (pos < src.length()) {
      char c = src.charAt(pos);
      if (Character.isDigit(c)) {
        pos++;
      } else if (c == '.') {
        dot = true;
        pos++;
      } else if ("lLdDfFbBhH".indexOf(c) >= 0) {
        pos++;
        break;
      } else {
        break;
      }
    }
    String num = src.substring(start, pos).replaceAll("[lLdDfFbBhH]$", "");
    if (dot) {
      return Operand.lit(new ConstantValue.DoubleConst(Double.parseDouble(num)));
    }
    try {
      return Operand.lit(new ConstantValue.IntConst(Integer.parseInt(num)));
    } catch (NumberFormatException e) {
      return Operand.lit(new ConstantValue.LongConst(Long.parseLong(num)));
    }
  }

  /**
   * Matches kw only when no identifier character follows, so "order" never matches "or" and
   * "notes" never matches "not".
   */
  private boolean matchKeyword(String kw) {
    skipWs();
    if (src.regionMatches(pos, kw, 0, kw.length())) {
      int after = pos + kw.length();
      if (after >= src.length() || !isIdentPart(src.charAt(after))) {
        pos = after;
        return true;
      }
    }
    return false;
  }

  /**
   * Symbol tokens need no boundary check; leading whitespace is skipped first.
   */
  private boolean match(String tok) {
    skipWs();
    if (src.regionMatches(pos, tok, 0, tok.length())) {
      pos += tok.length();
      return true;
    }
    return false;
  }

  private void expect(char c) {
    skipWs();
    if (peek() != c) {
      throw new IllegalStateException("'" + c + "' 를 기대");
    }
    pos++;
  }

  /**
   * Returns char 0 past the end, letting callers compare without bounds checks.
   */
  private char peek() {
    return pos < src.length() ? src.charAt(pos) : 0;
  }

  private void skipWs() {
    while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
      pos++;
    }
  }

  private static boolean isIdentStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  private static boolean isIdentPart(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  // --- 피연산자 / 결과 구성 ---

  private static final class Operand {
    final InputPath path;
    final ConstantValue literal;
    final boolean isNull;
    final boolean unsupported;

    private Operand(InputPath path, ConstantValue literal, boolean isNull, boolean unsupported) {
      this.path = path;
      this.literal = literal;
      this.isNull = isNull;
      this.unsupported = unsupported;
    }

    static Operand ofPath(InputPath p) {
      return new Operand(p, null, false, false);
    }

    static Operand lit(ConstantValue v) {
      return new Operand(null, v, false, false);
    }

    static Operand ofNull() {
      return new Operand(null, null, true, false);
    }

    static Operand unsupported() {
      return new Operand(null, null, false, true);
    }
  }

  /**
   * Wraps a parsed literal as a LITERAL ConstantOperand with an Ok value, SOURCE_LITERAL
   * provenance and its rendered text.
   */
  private ConstantOperand operand(ConstantValue v) {
    return new ConstantOperand(OperandKind.LITERAL,
        new Outcome.Ok<>(v), ValueProvenance.SOURCE_LITERAL, Tri.UNKNOWN,
        Optional.of(render(v)), Optional.empty(), Optional.empty(), List.of(), Tri.YES);
  }

  /**
   * Strings render without quotes; numbers and booleans use their standard Java toString forms.
   */
  private static String render(ConstantValue v) {
    if (v instanceof ConstantValue.StringConst s) return s.value();
    if (v instanceof ConstantValue.IntConst i) return Integer.toString(i.value());
    if (v instanceof ConstantValue.LongConst l) return Long.toString(l.value());
    if (v instanceof ConstantValue.DoubleConst d) return Double.toString(d.value());
    if (v instanceof ConstantValue.BooleanConst b) return Boolean.toString(b.value());
    return v.toString();
  }

  /**
   * Every opaque uses OpaqueClass.UNSUPPORTED_FORM and an INFO diagnostic at this parser's
   * location; only the reason code and message distinguish the causes.
   */
  private OpaqueCondition opaqueCondition(String text, ReasonCode code, String msg) {
    return new OpaqueCondition(text, OpaqueClass.UNSUPPORTED_FORM,
        new Diagnostic(Severity.INFO, code, msg, loc, loc.file(), List.of("R4-2")));
  }
}
