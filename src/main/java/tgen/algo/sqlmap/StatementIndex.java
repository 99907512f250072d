package tgen.algo.sqlmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCode;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.domain.common.SourceLocation;
import tgen.domain.common.Tri;
import tgen.domain.sqlmap.SqlFragment;
import tgen.domain.sqlmap.SqlMapDocument;
import tgen.domain.sqlmap.SqlStatement;
import tgen.domain.sqlmap.StatementId;

/**
 * statementId -> SqlStatement 해석 + 단축ID 중의성 추적.
 * 문서의 namespace 속성 유무(Tri)를 반영한다.
 */
public final class StatementIndex {

  /** 등록된 문장: 식별자 + 그 문장이 속한 문서의 namespace 속성 유무. */
  private record Entry(StatementId id, Tri usesNamespaces, SqlStatement statement) {}

  private final List<Entry> entries = new ArrayList<>();
  private final Map<String, SqlStatement> statementById = new LinkedHashMap<>();   // full key -> statement
  private final Map<String, SqlFragment> fragmentsByFullKey = new LinkedHashMap<>();
  private final Map<String, List<SqlFragment>> fragmentsByShortKey = new LinkedHashMap<>();
  private final List<Diagnostic> diagnostics = new ArrayList<>();
  private final boolean anyUnreadDocument;

  public StatementIndex(List<SqlMapDocument> documents, boolean anyUnreadDocument) {
    if (documents == null) {
      throw new IllegalArgumentException("documents 는 null 일 수 없다");
    }
    this.anyUnreadDocument = anyUnreadDocument;
    Set<String> seenFull = new LinkedHashSet<>();
    for (SqlMapDocument doc : documents) {
      if (doc == null) {
        throw new IllegalArgumentException("documents 에 null 원소가 있다");
      }
      for (SqlStatement st : doc.statements()) {
        entries.add(new Entry(st.id(), doc.usesStatementNamespaces(), st));
        statementById.put(fullKey(st.id()), st);
        String fk = fullKey(st.id());
        if (!seenFull.add(fk)) {
          diagnostics.add(diag(Severity.WARN, ReasonCodes.SQL_DUPLICATE_ID,
              "문장 ID 중복(전체 키): " + fk, doc.resourcePath()));
        }
      }
      for (SqlFragment f : doc.fragments()) {
        String fk = f.namespace().isEmpty() ? f.id() : f.namespace() + "." + f.id();
        fragmentsByFullKey.put(fk, f);
        fragmentsByShortKey.computeIfAbsent(f.id(), k -> new ArrayList<>()).add(f);
      }
    }
  }

  public List<Diagnostic> diagnostics() { return List.copyOf(diagnostics); }

  /**
   * statementId 문자열 해석.
   * - 전체 id("ns.id")와 단축 id(namespace 생략) 둘 다 시도.
   * - namespace 속성이 있는 문서의 문장은 전체 id 로만 식별 가능(단축 id는 후보에서 제외).
   * - namespace 속성이 없는 문서의 문장은 단축 id 로만 식별.
   * - 후보 0 -> NotFound(읽지 못한 문서가 있으면 Unresolved). 후보 1 -> Ok.
   *   후보 2+ -> Unresolved(LINK_AMBIGUOUS_ID, 후보 나열).
   */
  public Outcome<StatementId> lookup(String statementIdText) {
    if (statementIdText == null || statementIdText.isEmpty()) {
      throw new IllegalArgumentException("s 는 비어 있을 수 없다");
    }
    // 후보 수집
    Map<String, StatementId> candidates = new LinkedHashMap<>();   // 변종 키 -> 식별자
    for (Entry e : entries) {
      boolean fullMatch = fullKey(e.id()).equals(statementIdText);
      boolean shortMatch = e.id().id().equals(statementIdText);
      // namespace 미사용 문서: 단축 id 로만 매칭.
      if (e.usesNamespaces() == Tri.NO) {
        fullMatch = false;
      }
      if (e.usesNamespaces() == Tri.YES && !fullMatch) shortMatch = false; // namespace 있으면 전체 id 필수.

      if (fullMatch || shortMatch) {
        String variantKey = e.id().namespace() + "\u0000" + e.id().id();
        candidates.putIfAbsent(variantKey, e.id());
      }
    }
    if (candidates.isEmpty()) {
      if (anyUnreadDocument) {
        return new Outcome.Unresolved<>(
            diag(Severity.WARN, ReasonCodes.SQL_TAG_UNKNOWN,
                "SqlMap 을 다 읽지 못해 유무를 모름: " + statementIdText, ""),
            List.of());
      }
      return new Outcome.NotFound<>(statementIdText, List.of("statementIndex"));
    }
    if (candidates.size() == 1) {
      return new Outcome.Ok<>(candidates.values().iterator().next());
    }
    // 단축ID 중의성 — 후보 나열.
    List<String> cand = new ArrayList<>();
    for (StatementId id : candidates.values()) cand.add(fullKey(id));
    return new Outcome.Unresolved<>(
        diag(Severity.WARN, ReasonCodes.LINK_AMBIGUOUS_ID,
            "후보 문장이 여럿: " + statementIdText, ""),
        cand);
  }

  public Optional<SqlFragment> findFragment(String refid, String namespace) {
    if (refid == null || refid.isEmpty()) {
      throw new IllegalArgumentException("refid 는 비어 있을 수 없다");
    }
    if (refid.contains(".")) return Optional.ofNullable(fragmentsByFullKey.get(refid));
    // 단축: 같은 namespace 우선, 아니면 동일 단축 id 유일하면 채택.
    String sameNs = namespace.isEmpty() ? refid : namespace + "." + refid;
    if (fragmentsByFullKey.containsKey(sameNs)) return Optional.of(fragmentsByFullKey.get(sameNs));
    List<SqlFragment> shorts = fragmentsByShortKey.get(refid);
    if (shorts == null || shorts.size() != 1) return Optional.empty();
    return Optional.of(shorts.get(0));
  }

  public int statementCount() { return entries.size(); }

  private static String fullKey(StatementId id) {
    return id.namespace().isEmpty() ? id.id() : id.namespace() + "." + id.id();
  }

  private static Diagnostic diag(Severity sev, ReasonCode code, String msg, String path) {
    return new Diagnostic(sev, code, msg,
        new SourceLocation(path == null ? "" : path, 0, 0, Origin.XML),
        path == null ? "" : path, List.of());
  }
}
