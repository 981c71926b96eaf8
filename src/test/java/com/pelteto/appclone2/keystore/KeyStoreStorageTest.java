/*
 * Checks KeyStoreStorage against Robolectric's default SharedPreferences and a CloneSettings. It
 * tests that keystores are stored encrypted under one key, created on the first save and then
 * reused, and that saving an empty KeyStoreInfo removes the stored value. It also tests that
 * unreadable stored text loads as an empty KeyStoreInfo, and that KeyStoreInfo's Base64 data stays
 * on one line. Comparisons use toString, so two KeyStoreInfo values count as equal when their
 * strings match.
 */
package com.pelteto.appclone2.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelteto.appclone2.CloneSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Derives each password and the alias from the secret, e.g. second gives second-store and
     * second-key, so that a test can search the stored text for them in plain form.
     */
    private static KeyStoreInfo keyStore(KeyStoreInfo.StoreType type, String secret) {
        KeyStoreInfo info = new KeyStoreInfo();
        info.setStoreType(type);
        info.setData(secret.getBytes());
        info.setStorePassword(secret + "-store");
        info.setKeyPassword(secret + "-key");
        info.setAlias(secret + "-alias");
        return info;
    }

    @Test
    public void preferencesKeepEachKeystoreEncryptedUnderOneKey() {
        KeyStoreInfo first = keyStore(KeyStoreInfo.StoreType.PKCS12, "first");
        KeyStoreStorage.saveToPreferences(context, first);
        // Read after the first save and before the second, so the later checks prove that the
        // second save reused this key instead of making a new one.
        String key = prefs.getString("custom_keystore_encryption_key", null);
        assertEquals(first.toString(), KeyStoreStorage.loadFromPreferences(context).toString());

        KeyStoreInfo second = keyStore(KeyStoreInfo.StoreType.BKS, "second");
        KeyStoreStorage.saveToPreferences(context, second);
        assertEquals(second.toString(), KeyStoreStorage.loadFromPreferences(context).toString());
        assertEquals(32, key.length());
        assertEquals(key, prefs.getString("custom_keystore_encryption_key", null));
        String stored = prefs.getString("custom_keystore", "");
        // Neither password may appear in the stored value, which shows it was encrypted and not
        // saved as plain JSON.
        assertFalse(stored.contains("second-store") || stored.contains("second-key"));
    }

    @Test
    public void preferencesRemoveEmptyAndLoadUnreadableAsEmpty() {
        KeyStoreStorage.saveToPreferences(context, keyStore(KeyStoreInfo.StoreType.JKS, "a"));
        // An empty KeyStoreInfo must delete the entry, not store an encrypted empty one.
        KeyStoreStorage.saveToPreferences(context, new KeyStoreInfo());
        assertFalse(prefs.contains("custom_keystore"));

        KeyStoreStorage.saveToPreferences(context, keyStore(KeyStoreInfo.StoreType.JKS, "a"));
        // Replacing the key with a different 32-character one makes the stored value
        // undecryptable; loading must then give an empty result instead of throwing.
        prefs.edit().putString("custom_keystore_encryption_key", "KEY_PREFIX_00000anotherInstall00").commit();
        assertTrue(KeyStoreStorage.loadFromPreferences(context).isEmpty());

        // Text that was never encrypted must also load as empty.
        prefs.edit().putString("custom_keystore", "not encrypted").commit();
        assertTrue(KeyStoreStorage.loadFromPreferences(context).isEmpty());
    }

    @Test
    public void settingsKeepKeystoreAndClearOnEmpty() {
        CloneSettings settings = new CloneSettings();
        KeyStoreInfo info = keyStore(KeyStoreInfo.StoreType.JKS, "clone");
        KeyStoreStorage.saveToSettings(context, settings, info);
        // The settings field holds encrypted text, so the store password must not be readable in
        // it.
        assertFalse(settings.customCertificate.contains("clone-store"));
        assertEquals(info.toString(), KeyStoreStorage.loadFromSettings(context, settings).toString());

        KeyStoreStorage.saveToSettings(context, settings, new KeyStoreInfo());
        assertNull(settings.customCertificate);
        assertTrue(KeyStoreStorage.loadFromSettings(context, settings).isEmpty());
        // A value that isn't encrypted at all must load as empty here too.
        settings.customCertificate = "garbage";
        assertTrue(KeyStoreStorage.loadFromSettings(context, settings).isEmpty());
    }

    @Test
    public void base64RoundTripsOnOneLine() {
        KeyStoreInfo info = new KeyStoreInfo();
        // 100 bytes give 136 Base64 characters, which is longer than the 76-character lines that
        // Android's Base64.DEFAULT would break at.
        info.setData(new byte[100]);
        String text = info.getDataBase64();
        assertFalse(text.contains("\n"));
        info.setDataBase64(text);
        assertEquals(100, info.getData().length);

        // null must round-trip to null, not to empty data.
        info.setDataBase64(null);
        assertNull(info.getDataBase64());
    }
}
