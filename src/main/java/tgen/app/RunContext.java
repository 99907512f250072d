/*
 * Holds one run's request together with write-once slots keyed by Slot tokens, an append-only
 * diagnostics list and the per-stage results. A stage fills a slot with put exactly once. Later
 * stages read it with get when it must already be filled, or with find or has when it may be
 * empty. Each value is stored beside the StageId that wrote it, so a second put can name both
 * stages. The read-side lists are handed out as copies, so callers cannot change the shared state.
 */
package tgen.app;

import tgen.domain.common.Diagnostic;

/**
 * 실행 한 건의 중간 산출물이 차례로 채워지는 공용 봉투. 값은 쓰는 단계가 <b>작성자(by)와 함께 한 번</b>만 기록하고, 한 번 채워진
 * 슬롯은 변경할 수 없다.
 */
public final class RunContext {
  private final RunRequest request;

  /**
   * 단계 사이에 실은 산출물의 타입토큰.
   *
   * @param <T> 슬롯에 실을 산출물의 타입
   */
  public static final class Slot<T> {
    /**
     * Slot defines no equals or hashCode, so map lookups use identity: a new Slot carrying an
     * existing name is a different, empty slot, and callers must reuse one shared instance.
     */
    private final String name;

    public Slot(String name) {
      if (name == null || name.isEmpty()) {
        throw new IllegalArgumentException("slot 이름은 null·빈 문자열일 수 없다");
      }
      this.name = name;
    }

    public String name() {
      return name;
    }

    @Override
    public String toString() {
      return "Slot(" + name + ")";
    }
  }

  /**
   * Insertion order is kept, so iterating values shows slots in the order stages filled them.
   */
  private final java.util.Map<Slot<?>, Object> values = new java.util.LinkedHashMap<>();
  private final java.util.Map<Slot<?>, StageId> writtenBy = new java.util.LinkedHashMap<>();
  private final java.util.List<Diagnostic> diagnostics = new java.util.ArrayList<>();
  private final java.util.List<StageResult> stageResults = new java.util.ArrayList<>();

  public RunContext(RunRequest request) {
    if (request == null) {
      throw new IllegalArgumentException("request 는 null 일 수 없다");
    }
    this.request = request;
  }

  public RunRequest request() {
    return request;
  }

  /** 슬롯에 값을 싣는다. 이미 차 있으면 예외 — write-once 위반 */
  public <T> void put(Slot<T> slot, T value, StageId by) {
    if (slot == null || value == null || by == null) {
      throw new IllegalArgumentException("slot·value·by 는 null 일 수 없다");
    }
    // The check runs before either map is updated, which keeps values and writtenBy holding the
    // same keys; writtenBy.get therefore names the first writer in the message.
    if (values.containsKey(slot)) {
      throw new IllegalStateException("칸이 이미 채워져 있다(write-once 위반): "
          + slot.name() + " (쓴 단계 " + writtenBy.get(slot) + ", 다시 쓰려는 단계 " + by + ")");
    }
    values.put(slot, value);
    writtenBy.put(slot, by);
  }

  /** 채워진 슬롯만 읽는다 — 비어 있으면 단계 순서 위반(INT-STAGE-ORDER 버그) */
  @SuppressWarnings("unchecked")
  public <T> T get(Slot<T> slot) {
    if (slot == null) {
      throw new IllegalArgumentException("slot 은 null 일 수 없다");
    }
    Object v = values.get(slot);
    // put rejects null values, so a null here can only mean the slot was never filled.
    if (v == null) {
      throw new IllegalStateException("빈 칸을 읽었다(단계 순서 버그 INT-STAGE-ORDER): " + slot.name());
    }
    // The unchecked cast holds because put is the only writer and ties the value's type to the
    // slot's T.
    return (T) v;
  }

  @SuppressWarnings("unchecked")
  public <T> java.util.Optional<T> find(Slot<T> slot) {
    if (slot == null) {
      throw new IllegalArgumentException("slot 은 null 일 수 없다");
    }
    Object v = values.get(slot);
    return v == null ? java.util.Optional.empty() : java.util.Optional.of((T) v);
  }

  public boolean has(Slot<?> slot) {
    return values.containsKey(slot);
  }

  public void addDiagnostic(Diagnostic d) {
    if (d == null) {
      throw new IllegalArgumentException("d 는 null 일 수 없다");
    }
    diagnostics.add(d);
  }

  public void addDiagnostics(java.util.List<Diagnostic> ds) {
    if (ds == null) {
      throw new IllegalArgumentException("ds 는 null 일 수 없다");
    }
    for (Diagnostic d : ds) {
      addDiagnostic(d);
    }
  }

  public java.util.List<Diagnostic> diagnostics() {
    // Returns a snapshot, so diagnostics added later do not appear in a list already handed out.
    return java.util.List.copyOf(diagnostics);
  }

  /** 단계 수치를 기록한다 */
  public void recordStage(StageResult r) {
    if (r == null) {
      throw new IllegalArgumentException("r 는 null 일 수 없다");
    }
    stageResults.add(r);
  }

  public java.util.List<StageResult> stageResults() {
    return java.util.List.copyOf(stageResults);
  }
}
