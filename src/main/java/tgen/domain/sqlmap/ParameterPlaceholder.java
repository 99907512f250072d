/*
 * Holds one parameter reference's property path, its PlaceholderStyle and an optional jdbcType and
 * javaType. The compact constructor rejects an empty path and a null in any component, so an
 * absent type must be Optional.empty().
 */
package tgen.domain.sqlmap;

import java.util.Optional;

/** #{...}(BIND)와 ${...}(SUBSTITUTE)을 같은 타입으로 다루되 style 로 구분한다. */
public record ParameterPlaceholder(
    String propertyPath, PlaceholderStyle style, Optional<String> jdbcType, Optional<String> javaType) {

  public ParameterPlaceholder {
    if (propertyPath == null || propertyPath.isEmpty()) {
      throw new IllegalArgumentException("propertyPath 는 비어 있을 수 없다");
    }
    if (style == null) {
      throw new IllegalArgumentException("style 은 null 일 수 없다");
    }
    if (jdbcType == null) {
      throw new IllegalArgumentException("jdbcType 은 null 일 수 없다(없으면 Optional.empty())");
    }
    if (javaType == null) {
      throw new IllegalArgumentException("javaType 은 null 일 수 없다(없으면 Optional.empty())");
    }
  }
}
