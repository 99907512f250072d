package tgen.domain.web;

/** 대상에 도달할 수 없을 때의 정책: 실패 처리 또는 가정(assume). */
public enum UnreachablePolicy { FAIL, ASSUME }
