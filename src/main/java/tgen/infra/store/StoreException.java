/*
 * Runtime exception for the store layer that carries a non-null reason code such as
 * STORE-WRITE-FAILED, together with a message and cause. The cache code wraps SQLExceptions in it.
 */
package tgen.infra.store;

/**
 * Infra 오류 — 분류용 reason code(`STORE-*`)를 지닌 런타임 예외.
 */
public final class StoreException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String reasonCode;

    public StoreException(String reasonCode, String message, Throwable cause) {
        super(message, cause);
        // The null check runs after super(...), which must come first. A null code throws
        // IllegalArgumentException instead of producing the exception.
        if (reasonCode == null) {
            throw new IllegalArgumentException("reasonCode 는 null 일 수 없다");
        }
        this.reasonCode = reasonCode;
    }

    public String reasonCode() {
        return reasonCode;
    }
}
