/*
 * Holds one logical configuration line as an immutable record. The compact constructor rejects a
 * blank key, null lists or list elements, null strings and negative positions, so later code can
 * read every field without null checks.
 */
package tgen.domain.config;

import java.util.List;

/**
 * 설정 파일의 논리적 한 줄. 줄 번호 포함. 순수 도메인.
 *
 * @param key        설정 키. 예: "locations"
 * @param values     값 목록(순서)
 * @param sourceFile 출처 파일(모르면 "")
 * @param line       논리 라인 시작 줄(0=모름)
 * @param column     시작 열(0=모름)
 * @param rawText    해당 논리 라인의 원문
 */
public record ConfigEntry(
    String key,
    List<String> values,
    String sourceFile,
    int line,
    int column,
    String rawText) {

  public ConfigEntry {
    if (key == null || key.isEmpty()) {
      throw new IllegalArgumentException("key 는 비어 있을 수 없다");
    }
    if (values == null) {
      throw new IllegalArgumentException("values 는 null 일 수 없다(없으면 빈 목록)");
    }
    for (var v : values) {
      if (v == null) {
        throw new IllegalArgumentException("values 에 null 원소가 있다");
      }
    }
    // This copy runs only after the null scan and stores an unmodifiable list, so later changes to
    // the caller's list do not reach the entry.
    values = List.copyOf(values);
    if (sourceFile == null) {
      throw new IllegalArgumentException("sourceFile 은 null 일 수 없다(모르면 \"\")");
    }
    if (line < 0) {
      throw new IllegalArgumentException("line 은 0 이상이어야 한다(0=모름): " + line);
    }
    if (column < 0) {
      throw new IllegalArgumentException("column 은 0 이상이어야 한다(0=모름): " + column);
    }
    if (rawText == null) {
      throw new IllegalArgumentException("rawText 는 null 일 수 없다");
    }
  }
}
