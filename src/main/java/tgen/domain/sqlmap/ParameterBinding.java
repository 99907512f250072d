/*
 * Validated record for one binding point. The constructor rejects null for every reference
 * component, so an absent value must be Optional.empty(), and it also rejects an empty
 * sqlPropertyPath.
 */
package tgen.domain.sqlmap;

import java.util.Optional;

import tgen.domain.body.ConstantValue;
import tgen.domain.branch.InputPath;
import tgen.domain.code.TypeRef;
import tgen.domain.common.Diagnostic;
import tgen.domain.common.Tri;

/** SQL 프로퍼티 경로 하나와 Java 입력 경로를 잇는 바인딩의 한 점. */
public record ParameterBinding(
    String sqlPropertyPath, // "code.cdKey" — SQL 쪽 #{...} 경로
    InputPath javaPath,
    Optional<TypeRef> javaType, // Unknown 이면 empty
    Tri typeKnown,
    BindingKind kind,
    Optional<ConstantValue> fixedValue, // kind==FIXED_VALUE 이면 반드시 채워짐
    boolean conditional, // <isEqual> 등 분기 안에서만 쓰이나
    Optional<Diagnostic> why) {

  public ParameterBinding(
      String sqlPropertyPath,
      InputPath javaPath,
      Optional<TypeRef> javaType,
      Tri typeKnown,
      BindingKind kind,
      Optional<ConstantValue> fixedValue,
      boolean conditional,
      Optional<Diagnostic> why) {
    if (sqlPropertyPath == null || sqlPropertyPath.isEmpty()) {
      throw new IllegalArgumentException("sqlPropertyPath 는 비어 있을 수 없다");
    }
    if (javaPath == null) {
      throw new IllegalArgumentException("javaPath 는 null 일 수 없다");
    }
    if (javaType == null) {
      throw new IllegalArgumentException("javaType 은 null 일 수 없다(없으면 Optional.empty())");
    }
    if (typeKnown == null) {
      throw new IllegalArgumentException("typeKnown 은 null 일 수 없다");
    }
    if (kind == null) {
      throw new IllegalArgumentException("kind 는 null 일 수 없다");
    }
    if (fixedValue == null) {
      throw new IllegalArgumentException("fixedValue 는 null 일 수 없다(없으면 Optional.empty())");
    }
    if (why == null) {
      throw new IllegalArgumentException("why 는 null 일 수 없다(없으면 Optional.empty())");
    }
    // Only this direction is checked: a FIXED_VALUE binding with an empty fixedValue fails, while
    // other kinds are accepted whether fixedValue is empty or not.
    if (kind == BindingKind.FIXED_VALUE && fixedValue.isEmpty()) {
      throw new IllegalArgumentException("kind==FIXED_VALUE 이면 fixedValue 가 있어야 한다");
    }
    // Fields are assigned only after every check passes, so a rejected argument never yields a
    // partly built record; the Optionals are stored as passed.
    this.sqlPropertyPath = sqlPropertyPath;
    this.javaPath = javaPath;
    this.javaType = javaType;
    this.typeKnown = typeKnown;
    this.kind = kind;
    this.fixedValue = fixedValue;
    this.conditional = conditional;
    this.why = why;
  }
}
