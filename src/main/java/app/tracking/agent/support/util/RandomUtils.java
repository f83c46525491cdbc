/*
 * Produces random alphanumeric strings, drawing each character independently from one shared
 * SecureRandom.
 */
package app.tracking.agent.support.util;

import java.security.SecureRandom;

public class RandomUtils {

    /**
     * 62 characters, and nextInt(62) picks each one with equal chance.
     */
    private static final String CHARACTERS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A string of the given length drawn from digits and ASCII letters, used as a request nonce.
     */
    public static String randomString(int length) {
        // A length of 0 gives an empty string, and a negative length makes this StringBuilder
        // constructor throw.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return builder.toString();
    }
}
