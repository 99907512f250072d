/*
 * SHA-256 fingerprints as lower-case hex.
 */
package tgen.infra.store;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/** 지문 계산. */
public final class FingerprintCalculator {

    /**
     * The private constructor keeps this static helper from being instantiated.
     */
    private FingerprintCalculator() {
    }

    /** SHA-256 소문자 16진. */
    public static String sha256(byte[] data) {
        try {
            // A new MessageDigest per call means callers share no digest state; its 32-byte result
            // becomes 64 lower-case hex characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 을 쓸 수 없다", e);
        }
    }
}
