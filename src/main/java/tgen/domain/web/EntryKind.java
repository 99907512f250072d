package tgen.domain.web;

/** 웹 진입점의 종류. */
public enum EntryKind { SPRING_ANNOTATED, SPRING_LEGACY, SERVLET }
