package tgen.domain.output;

/** 단항 연산자(출력 IR). */
public enum UnOp { NOT, NEGATE, INC, DEC }
