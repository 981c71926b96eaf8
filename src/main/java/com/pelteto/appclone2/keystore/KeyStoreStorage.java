/*
 * Persists a KeyStoreInfo in encrypted form, either under the "custom_keystore" preference entry
 * or in the customCertificate string of a CloneSettings object. Saving turns the info into Gson
 * JSON and encrypts it with a StringCipher, while loading reverses this, and load failures yield a
 * new empty KeyStoreInfo instead of an exception. Every path takes its cipher key from
 * getEncryptionKey, which creates and stores a key on first use. Data written under one key can be
 * read back only while that stored key stays the same.
 */
package com.pelteto.appclone2.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.pelteto.appclone2.CloneSettings;
import com.google.gson.Gson;

import util.PreferencesHelper;
import util.RandomStringGenerator;
import util.StringCipher;

public class KeyStoreStorage {

    private static final String logTag = "KeyStoreStorage";

    @NonNull
    public static KeyStoreInfo loadFromPreferences(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PreferencesHelper preferencesHelper = new PreferencesHelper(prefs);

        try {
            // The stored key is passed to the helper, which reads and decodes the entry; a new
            // instance is the default value.
            return preferencesHelper.getEncrypted("custom_keystore",
                    new KeyStoreInfo(), getEncryptionKey(context));
        } catch (Exception e) {
            // Any failure is logged and replaced by an empty instance, so callers never receive
            // null from this path.
            Log.w(logTag, e);
            return new KeyStoreInfo();
        }
    }

    @NonNull
    public static KeyStoreInfo loadFromSettings(@NonNull Context context, @NonNull CloneSettings settings) {
        try {
            Gson gson = new Gson();
            String settingsEncryptionKey = getEncryptionKey(context);
            StringCipher encryptor = new StringCipher(settingsEncryptionKey);
            return gson.fromJson(encryptor.decrypt(settings.customCertificate), KeyStoreInfo.class);
        } catch (Exception e) {
            // A customCertificate that cannot be decrypted or parsed ends here and gives an empty
            // instance, without logging.
            return new KeyStoreInfo();
        }
    }

    public static void saveToSettings(@NonNull Context context, @NonNull CloneSettings settings, @NonNull KeyStoreInfo keyStoreInfo) {
        // An empty info clears customCertificate instead of storing encrypted JSON for it.
        if (keyStoreInfo.isEmpty()) {
            settings.customCertificate = null;
            return;
        }
        String settingsEncryptionKey = getEncryptionKey(context);
        StringCipher encryptor = new StringCipher(settingsEncryptionKey);
        settings.customCertificate = encryptor.encrypt(new Gson().toJson(keyStoreInfo));
    }

    public static void saveToPreferences(@NonNull Context context, @NonNull KeyStoreInfo keyStoreInfo) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PreferencesHelper preferencesHelper = new PreferencesHelper(prefs);

        // An empty info removes the preference entry rather than storing an encrypted empty
        // record.
        if (keyStoreInfo.isEmpty()) {
            preferencesHelper.edit()
                    .remove("custom_keystore")
                    .apply();

        } else {
            PreferencesHelper.Editor prefsEditor = preferencesHelper.edit();
            String settingsEncryptionKey = getEncryptionKey(context);
            String json = PreferencesHelper.getGson().toJson(keyStoreInfo);

            StringCipher encryptor = new StringCipher(settingsEncryptionKey);
            String encodedJson = encryptor.encrypt(json);

            // The encrypted JSON is put on the helper's underlying editor and is committed by the
            // apply call below.
            prefsEditor.editor.putString(
                    "custom_keystore",
                    encodedJson);

            prefsEditor.apply();
        }
    }

    private static String getEncryptionKey(Context context) {
        // The class lock makes check-then-create atomic within this process, so two concurrent
        // first calls cannot generate and store different keys.
        synchronized (KeyStoreStorage.class) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String settingsEncryptionKey = prefs.getString("custom_keystore_encryption_key", null);

            if (settingsEncryptionKey == null) {
                // Fixed prefix followed by 16 random characters
                StringBuilder sb = new StringBuilder("KEY_PREFIX_00000");
                // The random part draws from lower-case letters, upper-case letters and digits.
                RandomStringGenerator.Builder builder = new RandomStringGenerator.Builder();
                builder.lower = true;
                builder.upper = true;
                builder.digits = true;
                sb.append(new RandomStringGenerator(builder).generate(16));
                settingsEncryptionKey = sb.toString();

                Log.i(logTag, "getEncryptionKey; encryptionKey generated");
                // Stored so that later calls, including after a restart, reuse the same key; apply
                // writes to disk asynchronously, but the in-memory preferences see the value at
                // once.
                prefs.edit().putString("custom_keystore_encryption_key", settingsEncryptionKey).apply();
            }

            return settingsEncryptionKey;
        }
    }
}
