/*
 * Holds a secret config value (db.password, web.cookies.*, login bodies). toString masks it, so the
 * value reaches a log or report only through an explicit reveal().
 */
package tgen.domain.config;

/** 비밀 설정 값. 문자열화하면 가려진다. */
public final class SecretString {

    private final String value;

    public SecretString(String value) {
        if (value == null) throw new IllegalArgumentException("value 는 null 일 수 없다");
        this.value = value;
    }

    /** 원문 값. */
    public String reveal() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SecretString s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.isEmpty() ? "" : "******";
    }
}
