package tgen.domain.web;

/** 테스트 채널: 직접 호출 또는 웹 요청. */
public enum TestChannel { DIRECT, WEB }
