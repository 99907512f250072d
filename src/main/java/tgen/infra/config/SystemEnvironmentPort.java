/*
 * Answers environment-variable and system-property lookups by name through the JDK, mapping each
 * read into an Outcome. The result is Ok with the value, NotFound when the JDK returns null, or
 * Failed when a SecurityException blocks the read. Both lookups validate the name first and share
 * one builder for the denial diagnostic.
 */
package tgen.infra.config;

import java.util.List;

import tgen.domain.common.Diagnostic;
import tgen.domain.common.Outcome;
import tgen.domain.common.ReasonCodes;
import tgen.domain.common.Severity;
import tgen.spi.EnvironmentPort;

/**
 * {@link EnvironmentPort} 의 JDK {@link System} 구현 — {@code System.getenv}·
 * {@code System.getProperty} 를 호출한다(R21-3).
 *
 * <p><b>변환 규칙</b>: 값이 없으면 {@link Outcome.NotFound}, 읽기가 {@link SecurityException} 으로
 * 거부되면 {@link Outcome.Failed} — 기본값으로 조용히 채우지 않는다. null·빈 이름은 계약 위반으로
 * {@link IllegalArgumentException} 을 던진다.
 */
public final class SystemEnvironmentPort implements EnvironmentPort {

    /** {@inheritDoc} */
    @Override
    public Outcome<String> env(String name) {
        requireName(name);
        try {
            String v = System.getenv(name);
            // The NotFound tag "env" (and "sys" in systemProperty) tells the caller which source
            // was searched.
            return v == null
                    ? new Outcome.NotFound<>("환경 변수 " + name, List.of("env"))
                    : new Outcome.Ok<>(v);
        } catch (SecurityException e) {
            // A denied read is kept apart from an absent one, so callers cannot fall back to a
            // default without noticing.
            return denied(name, "환경 변수", e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Outcome<String> systemProperty(String name) {
        requireName(name);
        try {
            String v = System.getProperty(name);
            return v == null
                    ? new Outcome.NotFound<>("시스템 프로퍼티 " + name, List.of("sys"))
                    : new Outcome.Ok<>(v);
        } catch (SecurityException e) {
            return denied(name, "시스템 프로퍼티", e);
        }
    }

    private static void requireName(String name) {
        // An empty name is rejected like null; env("") throws before System.getenv is ever called.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException(
                    "name 은 null·빈 문자열일 수 없다(치환 문법이 걸러야 한다)");
        }
    }

    private static Outcome<String> denied(String name, String kind, SecurityException e) {
        // The location is null because the name comes from no file; the name is recorded beside
        // the message, and the exception's class name goes into the text.
        return new Outcome.Failed<>(new Diagnostic(Severity.ERROR,
                ReasonCodes.CFG_ENV_READ_DENIED,
                kind + " '" + name + "' 읽기가 거부되었다(" + e.getClass().getSimpleName()
                        + "). 정의되지 않은 것과 다르다 — 기본값으로 덮지 않는다.",
                null, name, List.of("R21-3")));
    }
}
