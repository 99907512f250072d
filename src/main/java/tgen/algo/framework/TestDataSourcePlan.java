/*
 * Value record carrying everything needed to render a test DataSource harness. The compact
 * constructor checks each component in declaration order and throws IllegalArgumentException at
 * the first failure, so any existing plan is complete and its URL is already filled in.
 */
package tgen.algo.framework;

import java.util.Optional;

import tgen.domain.plan.HarnessStyle;

/**
 * DataSource 하니스 렌더 계획 — 값 레코드.
 *
 * @param style 산출할 계획 스타일.
 * @param resourceRelativePath 리소스 루트 기준 상대 경로.
 * @param beanId DataSource 빈 식별자(null 불가, Boot 는 {@code ""}).
 * @param driverClass JDBC 드라이버 클래스.
 * @param url JDBC URL. 틀 문자 {@code '<'} {@code '>'} 를 포함할 수 없다.
 * @param username 사용자 이름.
 * @param password 비밀번호 방출 방식.
 * @param extraProfile 추가 프로파일. 없으면 Optional.empty().
 */
public record TestDataSourcePlan(
        HarnessStyle style,
        String resourceRelativePath,
        String beanId,
        String driverClass,
        String url,
        String username,
        PasswordEmission password,
        Optional<String> extraProfile) {

    public TestDataSourcePlan {
        if (style == null) {
            throw new IllegalArgumentException("style 은 null 일 수 없다");
        }
        if (resourceRelativePath == null || resourceRelativePath.isEmpty()) {
            throw new IllegalArgumentException("resourceRelativePath 는 null·빈 문자열일 수 없다");
        }
        // Only null is refused; the empty string is allowed and is the value used for Boot style.
        if (beanId == null) {
            throw new IllegalArgumentException("beanId 는 null 일 수 없다(Boot 는 \"\")");
        }
        if (driverClass == null || driverClass.isEmpty()) {
            throw new IllegalArgumentException("driverClass 는 null·빈 문자열일 수 없다");
        }
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("url 은 null·빈 문자열일 수 없다");
        }
        if (url.indexOf('<') >= 0 || url.indexOf('>') >= 0) {
            throw new IllegalArgumentException(
                    "url 에 틀 문자('<' '>')가 있으면 안 된다: " + url);
        }
        if (username == null || username.isEmpty()) {
            throw new IllegalArgumentException("username 은 null·빈 문자열일 수 없다");
        }
        if (password == null) {
            throw new IllegalArgumentException("password 는 null 일 수 없다");
        }
        // Absence must be Optional.empty(), never null.
        if (extraProfile == null) {
            throw new IllegalArgumentException("extraProfile 은 null 일 수 없다(없으면 Optional.empty())");
        }
    }
}
