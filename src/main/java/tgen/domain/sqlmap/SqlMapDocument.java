/*
 * Immutable record of one SQL map document with its statements, fragments, charset, origin,
 * completeness and gaps. The compact constructor checks the components in declaration order. It
 * requires each (id, databaseId) pair among the statements to be unique and the gaps to agree with
 * completeness. Only after that does it replace the four lists with unmodifiable copies.
 */
package tgen.domain.sqlmap;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tgen.domain.branch.RawConstructCount;
import tgen.domain.common.Analyzed;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Origin;
import tgen.domain.common.Tri;

/** SQL 맵 문서 하나. */
public record SqlMapDocument(
    String resourcePath,
    SqlMapDialect dialect,
    String namespace, // "EmployeeSql"
    List<SqlStatement> statements,
    List<SqlFragment> fragments,
    Charset charset,
    Origin origin,
    Analyzed.Completeness completeness,
    List<Diagnostic> gaps, // completeness 가 COMPLETE 가 아니면 반드시 1건 이상
    Tri usesStatementNamespaces,
    List<RawConstructCount> statementCensus) {
  public SqlMapDocument {
    if (resourcePath == null || resourcePath.isEmpty()) {
      throw new IllegalArgumentException("resourcePath 는 비어 있을 수 없다");
    }
    if (dialect == null) {
      throw new IllegalArgumentException("dialect 는 null 일 수 없다");
    }
    if (namespace == null) {
      throw new IllegalArgumentException("namespace 는 null 일 수 없다(없으면 빈 문자열)");
    }
    if (statements == null) {
      throw new IllegalArgumentException("statements 는 null 일 수 없다(없으면 빈 목록)");
    }
    // (id, databaseId) 쌍이 문서 안에서 유일한지 검사한다.
    Set<String> seen = new HashSet<>();
    for (SqlStatement s : statements) {
      if (s == null) {
        throw new IllegalArgumentException("statements 에 null 원소가 있다");
      }
      // Id and databaseId are joined with a NUL character so that different pairs cannot run
      // together: ("ab", "c") becomes "ab\0c" and ("a", "bc") becomes "a\0bc". A missing
      // databaseId adds nothing after the separator, so two statements with id x and no databaseId
      // both give "x\0".
      String key = s.id().id() + "\0" + s.id().databaseId().orElse("");
      // Set.add returns false for a key already seen, which marks the duplicate; the message names
      // only the id.
      if (!seen.add(key)) {
        throw new IllegalArgumentException(
            "문장 ID 가 문서 안에서 유일해야 한다((id, databaseId) 중복): "
                + s.id().id());
      }
    }
    if (fragments == null) {
      throw new IllegalArgumentException("fragments 는 null 일 수 없다(없으면 빈 목록)");
    }
    for (SqlFragment f : fragments) {
      if (f == null) {
        throw new IllegalArgumentException("fragments 에 null 원소가 있다");
      }
    }
    if (charset == null) {
      throw new IllegalArgumentException("charset 은 null 일 수 없다");
    }
    if (origin == null) {
      throw new IllegalArgumentException("origin 은 null 일 수 없다");
    }
    // Only XML and ANNOTATION are accepted; any other Origin constant fails here even though it is
    // not null.
    if (origin != Origin.XML && origin != Origin.ANNOTATION) {
      throw new IllegalArgumentException("origin 은 XML 또는 ANNOTATION 이어야 한다: " + origin);
    }
    if (completeness == null) {
      throw new IllegalArgumentException("completeness 는 null 일 수 없다");
    }
    if (gaps == null) {
      throw new IllegalArgumentException("gaps 는 null 일 수 없다(없으면 빈 목록)");
    }
    for (Diagnostic d : gaps) {
      if (d == null) {
        throw new IllegalArgumentException("gaps 에 null 원소가 있다");
      }
    }
    // COMPLETE 이면 gaps 는 비어 있고, PARTIAL·NOT_ANALYZED 이면 1건 이상이어야 한다.
    switch (completeness) {
      case COMPLETE -> {
        if (!gaps.isEmpty()) {
          throw new IllegalArgumentException(
              "COMPLETE 인데 gaps 가 비어 있지 않다: " + gaps.size() + "건");
        }
      }
      case PARTIAL, NOT_ANALYZED -> {
        if (gaps.isEmpty()) {
          throw new IllegalArgumentException(
              completeness + " 인데 gaps 가 비어 있다 — 무엇을 못 읽었는지 말해야 한다");
        }
      }
      default -> {
      }
    }
    if (usesStatementNamespaces == null) {
      throw new IllegalArgumentException("usesStatementNamespaces 는 null 일 수 없다");
    }
    if (statementCensus == null) {
      throw new IllegalArgumentException("statementCensus 는 null 일 수 없다(없으면 빈 목록)");
    }
    for (RawConstructCount c : statementCensus) {
      if (c == null) {
        throw new IllegalArgumentException("statementCensus 에 null 원소가 있다");
      }
    }
    // The copies are taken after all checks, so validation reads the caller's lists, and the
    // stored lists cannot be changed later through the record.
    statements = List.copyOf(statements);
    fragments = List.copyOf(fragments);
    gaps = List.copyOf(gaps);
    statementCensus = List.copyOf(statementCensus);
  }
}
