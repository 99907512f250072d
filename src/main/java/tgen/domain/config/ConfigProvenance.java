/*
 * Records where each configuration value came from as a list of per-key entries. Each entry holds
 * an origin kind (unset, default, file or command line), a free-text detail and its override
 * records. Both the outer record and ValueProvenance validate in compact constructors and keep
 * unmodifiable copies of their lists.
 */
package tgen.domain.config;

import java.util.List;

/**
 * 출처 추적: 각 값의 키, 출처 종류, 단서(detail), 덮어쓰기 기록. 순수 도메인.
 */
public record ConfigProvenance(List<ValueProvenance> values) {

  /** 값 출처 종류. */
  public enum OriginKind {
    /** 설정되지 않음. */
    UNSET,
    /** 기본값. */
    DEFAULT,
    /** 설정 파일. */
    FILE,
    /** 명령행. */
    COMMAND_LINE
  }

  public ConfigProvenance {
    if (values == null) {
      throw new IllegalArgumentException("values 는 null 일 수 없다(없으면 빈 목록)");
    }
    for (var v : values) {
      if (v == null) {
        throw new IllegalArgumentException("values 에 null 원소가 있다");
      }
    }
    values = List.copyOf(values);
  }

  /**
   * 한 값의 출처. {@code detail} 은 모르면 "", {@code overrides} 는 없으면 빈 목록.
   */
  public record ValueProvenance(String key, OriginKind origin, String detail, List<OverrideRecord> overrides) {

    /**
     * Only the fields and list elements are null-checked; the contents of each OverrideRecord are
     * not inspected. An empty overrides list stands for a value that was never overridden.
     */
    public ValueProvenance {
      if (key == null || key.isEmpty()) {
        throw new IllegalArgumentException("key 는 비어 있을 수 없다");
      }
      if (origin == null) {
        throw new IllegalArgumentException("origin 은 null 일 수 없다: " + key);
      }
      if (detail == null) {
        throw new IllegalArgumentException("detail 은 null 일 수 없다(모르면 \"\"): " + key);
      }
      if (overrides == null) {
        throw new IllegalArgumentException("overrides 는 null 일 수 없다(없으면 빈 목록): " + key);
      }
      for (var o : overrides) {
        if (o == null) {
          throw new IllegalArgumentException("overrides 에 null 원소가 있다: " + key);
        }
      }
      overrides = List.copyOf(overrides);
    }
  }
}
