/*
 * Tree node that keeps source text it could not interpret together with a Diagnostic, and passes
 * itself to visitOpaque. Empty text is accepted; only null is rejected.
 */
package tgen.domain.sqlmap;

import tgen.domain.common.Diagnostic;

/** 파서가 해석 못 한 태그·구문. 원문과 그 이유를 보존한다. */
public record OpaqueSqlNode(String sourceText, Diagnostic why) implements SqlNode {

  public OpaqueSqlNode {
    if (sourceText == null) {
      throw new IllegalArgumentException("sourceText 는 null 일 수 없다");
    }
    if (why == null) {
      throw new IllegalArgumentException("why 는 null 일 수 없다");
    }
  }

  @Override
  public <R> R accept(SqlNodeVisitor<R> visitor) {
    return visitor.visitOpaque(this);
  }
}
