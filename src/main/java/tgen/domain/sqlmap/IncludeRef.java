/*
 * Tree node for an include reference that keeps the raw refid together with the Outcome of
 * resolving it to a StatementId, and passes itself to visitInclude. An empty refid and a null
 * outcome are both rejected.
 */
package tgen.domain.sqlmap;

import tgen.domain.common.Outcome;

/** {@code <include refid="..."/>} — 조각 참조. */
public record IncludeRef(
    String refid,
    Outcome<StatementId> resolvedFragment)
    implements SqlNode {

  public IncludeRef(String refid, Outcome<StatementId> resolvedFragment) {
    if (refid == null || refid.isEmpty()) {
      throw new IllegalArgumentException("refid 는 비어 있을 수 없다");
    }
    if (resolvedFragment == null) {
      throw new IllegalArgumentException("resolvedFragment 는 null 일 수 없다");
    }
    this.refid = refid;
    this.resolvedFragment = resolvedFragment;
  }

  @Override
  public <R> R accept(SqlNodeVisitor<R> visitor) {
    return visitor.visitInclude(this);
  }
}
