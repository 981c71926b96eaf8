/*
 * Encrypts and decrypts text with AES-GCM. The output packs a fresh 12-byte IV followed by the
 * ciphertext and its 16-byte tag into one line of Base64, and decrypt splits that layout back
 * apart. Cipher failures, including a tag mismatch from a wrong key or altered text, surface as
 * IllegalStateException.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with AES-GCM under a key string of 16, 24 or 32 characters. The output is one
 * line of Base64 holding a fresh random IV followed by the ciphertext. decrypt throws on text that
 * wasn't made under the same key.
 */
public class StringCipher {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom random = new SecureRandom();

    private final SecretKeySpec key;

    public StringCipher(String key) {
        // The key is the UTF-8 bytes of the string, so its byte length, not its character count,
        // must be 16, 24 or 32.
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public String encrypt(String text) {
        byte[] iv = new byte[IV_LENGTH];
        // GCM needs a distinct IV for each encryption under one key, so every call draws a new
        // one.
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Example: 2 bytes of text give 18 encrypted bytes (the text plus the 16-byte tag), 30
            // bytes with the IV, and 40 Base64 characters.
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String text) {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 bytes are the IV; the rest, tag included, goes to doFinal, which checks
            // the tag before returning any text.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
