package tgen.domain.common;

/** 정보가 추출된 출처. */
public enum Origin { SOURCE, BYTECODE, SOURCE_AND_BYTECODE, XML, ANNOTATION, CONFIG, INFERRED }
