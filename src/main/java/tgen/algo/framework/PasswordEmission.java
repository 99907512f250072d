/*
 * Models the three ways a DataSource harness can carry a password as a sealed set of records, so a
 * consumer can switch over them exhaustively. Each record checks its one component in its compact
 * constructor and throws IllegalArgumentException on bad input, so a built instance always holds a
 * usable value.
 */
package tgen.algo.framework;

import tgen.domain.config.SecretString;

/**
 * DataSource 하니스에 비밀번호를 싣는 방법 — 치환자, 인라인 값, 시스템 프로퍼티 참조 중 하나.
 */
public sealed interface PasswordEmission
        permits PasswordEmission.Placeholder, PasswordEmission.Inline,
                PasswordEmission.SystemProperty {

    /** @param token 치환자 리터럴, 예 {@code "${JDBC_PASSWORD}"}. */
    record Placeholder(String token) implements PasswordEmission {
        /**
         * Only null and the empty string are refused; a whitespace-only token still passes.
         */
        public Placeholder {
            if (token == null || token.isEmpty()) {
                throw new IllegalArgumentException("token 은 null·빈 문자열일 수 없다");
            }
        }
    }

    /**
     * 인라인 비밀번호.
     *
     * @param value 리터럴 비밀번호.
     */
    record Inline(SecretString value) implements PasswordEmission {
        public Inline {
            if (value == null) {
                throw new IllegalArgumentException("value 는 null 일 수 없다");
            }
        }
    }

    /**
     * 시스템 프로퍼티 참조.
     *
     * @param propertyName 시스템 프로퍼티 이름, 예 {@code "jdbc.password"}.
     */
    record SystemProperty(String propertyName) implements PasswordEmission {
        /**
         * Same rule as Placeholder: null and empty names are rejected, anything else is accepted
         * unchecked.
         */
        public SystemProperty {
            if (propertyName == null || propertyName.isEmpty()) {
                throw new IllegalArgumentException("propertyName 은 null·빈 문자열일 수 없다");
            }
        }
    }
}
