package tgen.domain.plan;

/** 예외 발생 시 정책. */
public enum ExceptionPolicy { FAIL, SWALLOW }
