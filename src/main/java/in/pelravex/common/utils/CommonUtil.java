/*
 * Small helpers: an MD5 hex digest of text and the larger of two times.
 */
package in.pelravex.common.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CommonUtil {
    private CommonUtil() {
    }

    /** The MD5 of the UTF-8 text, as 32 lower-case hex digits. */
    public static String getMd5Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x restores the leading zeros that
            // BigInteger drops.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Wrapped as an unchecked exception, so callers handle no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public static long getMaxTime(long first, long second) {
        return Math.max(first, second);
    }
}
