/*
 * One servlet's mapping: a required non-empty name, a class name that may be empty when unknown,
 * and URL patterns kept as an unmodifiable copy.
 */
package tgen.domain.web;

import java.util.List;

/**
 * 한 서블릿의 매핑(이름, 클래스, URL 패턴).
 * className 은 모르면 빈 문자열, urlPatterns 는 불변 복사본으로 보관한다.
 */
public record ServletMapping(String servletName, String className, List<String> urlPatterns) {

    /**
     * Explicit canonical constructor: validation runs first, and each field is assigned at the
     * end, after urlPatterns has been replaced with its copy.
     */
    public ServletMapping(String servletName, String className, List<String> urlPatterns) {
        if (servletName == null || servletName.isEmpty()) {
            throw new IllegalArgumentException("servletName 은 null·빈 문자열일 수 없다");
        }
        if (className == null) {
            throw new IllegalArgumentException("className 은 null 일 수 없다(모르면 빈 문자열)");
        }
        if (urlPatterns == null) {
            throw new IllegalArgumentException("urlPatterns 는 null 일 수 없다(없으면 빈 목록)");
        }
        for (String pattern : urlPatterns) {
            if (pattern == null) {
                throw new IllegalArgumentException("urlPatterns 에 null 원소가 있다");
            }
        }
        urlPatterns = List.copyOf(urlPatterns);
        this.servletName = servletName;
        this.className = className;
        this.urlPatterns = urlPatterns;
    }
}
