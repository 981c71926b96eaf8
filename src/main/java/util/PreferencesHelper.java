/*
 * Reads values stored as Base64 AES-GCM text by decrypting them with StringCipher and parsing the
 * resulting JSON with one shared Gson. Writes go through the small Editor wrapper, which offers
 * only removing keys and applying.
 */
package util;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Wraps a SharedPreferences to read values that were stored as encrypted JSON.
 */
public class PreferencesHelper {

    private static final Gson gson = new Gson();

    private final SharedPreferences prefs;

    public PreferencesHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * The Gson that encrypted values are written and read with.
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * Decrypts the value at key and reads it as defaultValue's class, or gives defaultValue when
     * the key is absent. A value that doesn't decrypt or parse throws.
     */
    @SuppressWarnings("unchecked")
    public <T> T getEncrypted(String key, T defaultValue, String encryptionKey) {
        String encrypted = prefs.getString(key, null);
        if (encrypted == null) {
            return defaultValue;
        }
        String json = new StringCipher(encryptionKey).decrypt(encrypted);
        // The target class comes from defaultValue, so defaultValue must not be null once the key
        // exists; e.g. a String default parses the JSON as a String.
        return (T) gson.fromJson(json, defaultValue.getClass());
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    public static class Editor {

        /**
         * Public so that callers can make changes the wrapper doesn't offer before calling apply.
         */
        public final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        public void apply() {
            // apply writes to disk asynchronously, while the in-memory preferences change at once.
            editor.apply();
        }
    }
}
