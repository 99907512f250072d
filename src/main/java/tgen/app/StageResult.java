/*
 * Per-stage accounting record: how many items came in, how many went out, how many were dropped
 * under each reason code, and the diagnostics raised. The compact constructor validates both
 * collections and freezes them, so later changes to the caller's map or list do not reach the
 * record.
 */
package tgen.app;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.ReasonCode;

/**
 * 단계가 남기는 기록: 건수 + 사유별 탈락 건수 + 진단.
 *
 * @param dropped 사유별 탈락 건수(불변 복사본, 없으면 빈 맵 — null 금지)
 */
public record StageResult(StageId stage, int inputCount, int outputCount,
                          Map<ReasonCode, Integer> dropped, List<Diagnostic> diagnostics) {

  public StageResult {
    if (stage == null) {
      throw new IllegalArgumentException("stage 는 null 일 수 없다");
    }
    if (inputCount < 0 || outputCount < 0) {
      throw new IllegalArgumentException("건수는 음수일 수 없다");
    }
    if (dropped == null) {
      throw new IllegalArgumentException("dropped 은 null 일 수 없다(없으면 빈 맵)");
    }
    // Copying entry by entry checks every key and count before freezing. Map.copyOf does not
    // promise to keep the LinkedHashMap's order.
    Map<ReasonCode, Integer> copy = new LinkedHashMap<>();
    for (Map.Entry<ReasonCode, Integer> e : dropped.entrySet()) {
      if (e.getKey() == null || e.getValue() == null || e.getValue() < 0) {
        throw new IllegalArgumentException("dropped 의 키·값은 널·음수일 수 없다");
      }
      copy.put(e.getKey(), e.getValue());
    }
    dropped = Collections.unmodifiableMap(copy);
    if (diagnostics == null) {
      throw new IllegalArgumentException("diagnostics 는 null 일 수 없다(없으면 빈 목록)");
    }
    for (Diagnostic d : diagnostics) {
      if (d == null) {
        throw new IllegalArgumentException("diagnostics 에 null 원소가 있다");
      }
    }
    diagnostics = List.copyOf(diagnostics);
  }

  /** 사유별 탈락 건수 합 */
  public int droppedTotal() {
    int s = 0;
    for (int v : dropped.values()) {
      s += v;
    }
    return s;
  }

  /** 회계가 닫히는가: 입력 = 산출 + 탈락 */
  public boolean conserves() {
    // Example: input 10, output 7 and dropped {A=2, B=1} gives 7 + 3 = 10, so it conserves; with
    // only {A=2} it gives 9 and returns false.
    return inputCount == outputCount + droppedTotal();
  }
}
