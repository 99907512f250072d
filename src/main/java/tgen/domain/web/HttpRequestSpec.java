/*
 * Describes one HTTP request independently of the base URL: method, path with query, headers,
 * optional body and content type, and a charset name. The explicit canonical constructor validates
 * each argument in order and throws IllegalArgumentException on the first failure. It then stores
 * an unmodifiable copy of the headers.
 */
package tgen.domain.web;

import java.util.List;
import java.util.Optional;

/**
 * 추상 요청 명세.
 * pathWithQuery 는 '/' 로 시작하는 기준 URL 뒤의 경로, headers 는 불변 복사본으로 보관한다.
 */
public record HttpRequestSpec(
        HttpMethod method,
        String pathWithQuery,
        List<NameValue> headers,
        Optional<String> body,
        Optional<String> contentType,
        String charset) {

    public HttpRequestSpec(HttpMethod method, String pathWithQuery, List<NameValue> headers,
                           Optional<String> body, Optional<String> contentType, String charset) {
        if (method == null) {
            throw new IllegalArgumentException("method 는 null 일 수 없다");
        }
        if (pathWithQuery == null || pathWithQuery.isEmpty()) {
            throw new IllegalArgumentException("pathWithQuery 는 null·빈 문자열일 수 없다");
        }
        // The path is relative to a base URL, so "/users?id=1" is accepted while "users?id=1" is
        // rejected with the value in the message.
        if (!pathWithQuery.startsWith("/")) {
            throw new IllegalArgumentException(
                    "pathWithQuery 는 '/' 로 시작해야 한다(기준 URL 뒤): " + pathWithQuery);
        }
        if (headers == null) {
            throw new IllegalArgumentException("headers 는 null 일 수 없다(없으면 빈 목록)");
        }
        // Scanning first turns a null header into this IllegalArgumentException instead of a
        // NullPointerException from List.copyOf.
        for (NameValue header : headers) {
            if (header == null) {
                throw new IllegalArgumentException("headers 에 null 원소가 있다");
            }
        }
        if (body == null) {
            throw new IllegalArgumentException("body 는 null 일 수 없다(없으면 Optional.empty())");
        }
        if (contentType == null) {
            throw new IllegalArgumentException("contentType 은 null 일 수 없다(없으면 Optional.empty())");
        }
        if (charset == null || charset.isEmpty()) {
            throw new IllegalArgumentException("charset 은 null·빈 문자열일 수 없다");
        }
        headers = List.copyOf(headers);
        this.method = method;
        this.pathWithQuery = pathWithQuery;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
        this.charset = charset;
    }
}
