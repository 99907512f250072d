/*
 * The two styles that ParameterPlaceholder uses to tell its references apart.
 */
package tgen.domain.sqlmap;

public enum PlaceholderStyle {
  /** #{...} — 바인딩 */
  BIND,
  /** ${...} — 문자열 치환 */
  SUBSTITUTE
}
