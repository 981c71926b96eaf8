/*
 * Builds an alphabet from a Builder's flags once, then draws each character of a string
 * independently from it using a shared SecureRandom.
 */
package util;

import java.security.SecureRandom;

/**
 * Makes random strings, fit for keys, from the character classes that a Builder selects.
 */
public class RandomStringGenerator {

    private static final SecureRandom random = new SecureRandom();

    private final String alphabet;

    public RandomStringGenerator(Builder builder) {
        StringBuilder sb = new StringBuilder();
        if (builder.lower) {
            sb.append("abcdefghijklmnopqrstuvwxyz");
        }
        if (builder.upper) {
            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        if (builder.digits) {
            sb.append("0123456789");
        }
        // With no flags set, the alphabet is empty and generate throws for any positive length,
        // because nextInt(0) is not allowed; all three flags give 62 characters.
        alphabet = sb.toString();
    }

    /**
     * A length of zero gives an empty string without touching the alphabet.
     */
    public String generate(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    public static class Builder {
        public boolean lower;
        public boolean upper;
        public boolean digits;
    }
}
