/*
 * Immutable tree node for a branching SQL-map tag that keeps the tag name, attributes, child nodes
 * and source location, and passes itself to a SqlNodeVisitor through visitDynamicTag. The
 * constructor checks every argument and stores unmodifiable copies, so the record never shares
 * mutable state with its caller.
 */
package tgen.domain.sqlmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.domain.common.SourceLocation;

/** {@code <dynamic>}·{@code <isEqual>}·{@code <iterate>} 같은 분기 태그. */
public record DynamicTag(
    String tagName,
    Map<String, String> attributes,
    List<SqlNode> children,
    SourceLocation location)
    implements SqlNode {

  public DynamicTag(
      String tagName,
      Map<String, String> attributes,
      List<SqlNode> children,
      SourceLocation location) {
    if (tagName == null || tagName.isEmpty()) {
      throw new IllegalArgumentException("tagName 은 비어 있을 수 없다");
    }
    if (attributes == null) {
      throw new IllegalArgumentException("attributes 는 null 일 수 없다(없으면 빈 맵)");
    }
    // A LinkedHashMap keeps the caller's attribute order, and entries are checked while they are
    // copied, so a null key or value fails before anything is stored.
    Map<String, String> copy = new LinkedHashMap<>();
    for (Map.Entry<String, String> e : attributes.entrySet()) {
      if (e.getKey() == null || e.getValue() == null) {
        throw new IllegalArgumentException("attributes 에 null 키·값이 있다");
      }
      copy.put(e.getKey(), e.getValue());
    }
    attributes = Collections.unmodifiableMap(copy);
    if (children == null) {
      throw new IllegalArgumentException("children 은 null 일 수 없다(없으면 빈 목록)");
    }
    // The explicit loop makes a null child raise IllegalArgumentException with this message;
    // List.copyOf would throw NullPointerException instead.
    for (SqlNode c : children) {
      if (c == null) {
        throw new IllegalArgumentException("children 에 null 원소가 있다");
      }
    }
    children = List.copyOf(children);
    if (location == null) {
      throw new IllegalArgumentException("location 은 null 일 수 없다");
    }
    this.tagName = tagName;
    this.attributes = attributes;
    this.children = children;
    this.location = location;
  }

  @Override
  public <R> R accept(SqlNodeVisitor<R> visitor) {
    return visitor.visitDynamicTag(this);
  }
}
