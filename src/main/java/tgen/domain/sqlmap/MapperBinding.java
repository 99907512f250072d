/*
 * Links one mapper method to the Outcome of finding its SQL statement, together with the parameter
 * names. The compact constructor rejects nulls, including null names, and replaces paramNames with
 * an unmodifiable copy.
 */
package tgen.domain.sqlmap;

import java.util.List;

import tgen.domain.common.MethodRef;
import tgen.domain.common.Outcome;

/** 매퍼 메서드와 SQL 문장의 연결. */
public record MapperBinding(
    MethodRef mapperMethod,
    Outcome<StatementId> statement,
    List<String> paramNames
    ) {

  public MapperBinding {
    if (mapperMethod == null) {
      throw new IllegalArgumentException("mapperMethod 는 null 일 수 없다");
    }
    if (statement == null) {
      throw new IllegalArgumentException("statement 는 null 일 수 없다");
    }
    if (paramNames == null) {
      throw new IllegalArgumentException("paramNames 는 null 일 수 없다(없으면 빈 목록)");
    }
    for (String n : paramNames) {
      if (n == null) {
        throw new IllegalArgumentException("paramNames 에 null 원소가 있다");
      }
    }
    paramNames = List.copyOf(paramNames);
  }
}
