/*
 * Runtime settings for web requests, validated once at construction: a non-empty default base URL,
 * connect and read timeouts in milliseconds, a non-empty request charset name, the unreachable
 * policy and the JUnit version. Invalid input throws IllegalArgumentException naming the first
 * failing argument.
 */
package tgen.domain.web;

import tgen.domain.framework.JUnitVersion;

/** 웹 실행 설정: 기본 baseUrl, 타임아웃(ms, 1 이상), 요청 문자셋, 도달 불가 정책, JUnit 버전. */
public record WebRuntimeSettings(
        String baseUrlDefault,
        int connectTimeoutMillis,
        int readTimeoutMillis,
        String requestCharset,
        UnreachablePolicy onUnreachable,
        JUnitVersion junit) {

    public WebRuntimeSettings(String baseUrlDefault, int connectTimeoutMillis, int readTimeoutMillis,
                              String requestCharset, UnreachablePolicy onUnreachable,
                              JUnitVersion junit) {
        if (baseUrlDefault == null || baseUrlDefault.isEmpty()) {
            throw new IllegalArgumentException("baseUrlDefault 는 null·빈 문자열일 수 없다");
        }
        // Timeouts must be at least 1 millisecond, so 0 and negative values such as -5 are
        // rejected, with the offending value in the message.
        if (connectTimeoutMillis < 1) {
            throw new IllegalArgumentException("connectTimeoutMillis 는 1 이상이어야 한다: " + connectTimeoutMillis);
        }
        if (readTimeoutMillis < 1) {
            throw new IllegalArgumentException("readTimeoutMillis 는 1 이상이어야 한다: " + readTimeoutMillis);
        }
        if (requestCharset == null || requestCharset.isEmpty()) {
            throw new IllegalArgumentException("requestCharset 은 null·빈 문자열일 수 없다");
        }
        if (onUnreachable == null) {
            throw new IllegalArgumentException("onUnreachable 은 null 일 수 없다");
        }
        if (junit == null) {
            throw new IllegalArgumentException("junit 은 null 일 수 없다");
        }
        // Fields are assigned only after every check passes, so no instance ever holds partly
        // validated settings.
        this.baseUrlDefault = baseUrlDefault;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.requestCharset = requestCharset;
        this.onUnreachable = onUnreachable;
        this.junit = junit;
    }
}
