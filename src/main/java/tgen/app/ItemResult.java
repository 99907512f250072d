/*
 * Holds the result of one item in a multi-item operation: either a success value or a failure
 * summary, never both and never neither. ok and failed build the two shapes, and isOk tells them
 * apart by whether value is present.
 */
package tgen.app;

import java.util.Optional;

/**
 * 다항목 처리의 항목 단위 결과.
 *
 * <p>성공한 항목은 {@code value} 를, 실패한 항목은 {@code failure} 요약을 담는다.
 * 둘 중 정확히 하나만 차 있다.
 */
public record ItemResult<O>(Optional<O> value, Optional<String> failure) {

  public ItemResult {
    if (value == null || failure == null) {
      throw new IllegalArgumentException("value·failure 는 null 일 수 없다(없으면 Optional.empty())");
    }
    // Equal presence means both are set or both are empty; for example, two empty Optionals throw
    // here.
    if (value.isPresent() == failure.isPresent()) {
      throw new IllegalArgumentException("성공 값과 실패 사유 중 정확히 하나여야 한다");
    }
  }

  /** 성공 항목. */
  public static <O> ItemResult<O> ok(O value) {
    if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다");
    return new ItemResult<>(Optional.of(value), Optional.empty());
  }

  /** 실패 항목. */
  public static <O> ItemResult<O> failed(String failure) {
    if (failure == null || failure.isEmpty()) {
      throw new IllegalArgumentException("failure 는 null·빈 문자열일 수 없다");
    }
    return new ItemResult<>(Optional.empty(), Optional.of(failure));
  }

  /** 성공 여부. */
  public boolean isOk() {
    return value.isPresent();
  }
}
