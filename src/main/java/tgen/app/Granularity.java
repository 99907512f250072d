package tgen.app;

/** 단계 실행 단위. */
public enum Granularity {
  /** 실행 1회당 1회. */
  RUN,
  /** 클래스 단위. */
  PER_CLASS
}
