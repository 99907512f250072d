/*
 * Maps a diagnostic severity to one of three actions: abort the run, isolate the failing unit, or
 * record and continue. The policy holds no state, so every instance classifies the same way.
 */
package tgen.app;

import tgen.domain.common.Severity;

/**
 * 진단 심각도를 처분으로 옮기는 오류 격리 정책.
 */
public final class FaultPolicy {

  /** 격리 정책이 내리는 처분 한 건. */
  public enum Decision {
    /** 실행을 중단한다. */
    ABORT,
    /** 해당 단위만 격리하고 나머지 작업을 이어간다. */
    ISOLATE,
    /** 기록만 하고 전진한다. */
    NOTIFY
  }

  /** 기본 격리 정책을 만든다. */
  public static FaultPolicy defaultPolicy() {
    return new FaultPolicy();
  }

  /**
   * 진단 심각도를 격리 정책 처분으로 분류한다.
   *
   * <ul>
   *   <li>{@link Severity#FATAL} → {@link Decision#ABORT}</li>
   *   <li>{@link Severity#ERROR} → {@link Decision#ISOLATE}</li>
   *   <li>{@link Severity#WARN} 또는 {@link Severity#INFO} → {@link Decision#NOTIFY}</li>
   * </ul>
   */
  public Decision classify(Severity severity) {
    if (severity == null) throw new IllegalArgumentException("severity 는 null 일 수 없다");
    return switch (severity) {
      case FATAL -> Decision.ABORT;
      case ERROR -> Decision.ISOLATE;
      case WARN, INFO -> Decision.NOTIFY;
    };
    // 모든 Severity 케이스를 망라한다(default 없음) — 심각도가 추가되면 컴파일러가 누락을 잡는다.
  }

  /** {@link #classify} 가 {@link Decision#ABORT} 이면 {@code true}. */
  public boolean isFatal(Severity severity) {
    // Because this delegates to classify, a null severity throws IllegalArgumentException here
    // too, and only FATAL yields true.
    return classify(severity) == Decision.ABORT;
  }
}
