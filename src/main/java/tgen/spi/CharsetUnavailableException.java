/*
 * Unchecked exception that carries the Diagnostic explaining why a charset is unavailable and uses
 * that diagnostic's message as its own.
 */
package tgen.spi;

import tgen.domain.common.Diagnostic;

/**
 * 필요한 문자셋을 쓸 수 없을 때 던진다. 원인 진단을 담는다.
 */
public final class CharsetUnavailableException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized; a deserialized instance returns null from diagnostic().
     */
    private final transient Diagnostic diagnostic;

    public CharsetUnavailableException(final Diagnostic diagnostic) {
        // super must be the first statement, so null is guarded inline here before the explicit
        // check below rejects it.
        super((diagnostic == null) ? "diagnostic is null" : diagnostic.message());
        if (diagnostic == null) {
            throw new IllegalArgumentException("diagnostic 은 null 일 수 없다");
        }
        this.diagnostic = diagnostic;
    }

    public Diagnostic diagnostic() {
        return diagnostic;
    }
}
