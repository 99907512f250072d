/*
 * Named SQL fragment with its body node. The namespace may be empty but not null, while id must
 * not be empty.
 */
package tgen.domain.sqlmap;

/** {@code <sql id="..."/>} 조각. */
public record SqlFragment(String namespace, String id, SqlNode body) {

  public SqlFragment {
    if (namespace == null) {
      throw new IllegalArgumentException("namespace 는 null 일 수 없다(없으면 빈 문자열)");
    }
    if (id == null || id.isEmpty()) {
      throw new IllegalArgumentException("id 는 비어 있을 수 없다");
    }
    if (body == null) {
      throw new IllegalArgumentException("body 는 null 일 수 없다");
    }
  }
}
