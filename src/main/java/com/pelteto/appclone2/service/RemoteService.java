/*
 * Exposes the package's SharedPreferences files through a binder. Each namespace is one file, read
 * and written with MODE_PRIVATE, and listNames finds the files by scanning the shared_prefs
 * directory. reset reuses listNames, so it clears exactly the files found there.
 */
package com.pelteto.appclone2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelteto.appclone2.remote.IRemoteService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The service inside a clone that RemoteServiceClient binds. Its namespaces are the package's own
 * SharedPreferences files.
 */
public class RemoteService extends Service {

    /**
     * The interface version that this service reports, and the least that clients accept.
     */
    public static final int INTERFACE_VERSION = 1;

    private final IBinder binder = new IRemoteService.RemoteServiceStub() {
        @Override
        public int getInterfaceVersion() {
            return INTERFACE_VERSION;
        }

        @Override
        public Map getValues(String namespace) {
            // Values keep the types they were stored with, though setEntry only ever writes
            // strings.
            return new HashMap<>(getSharedPreferences(namespace, MODE_PRIVATE).getAll());
        }

        @Override
        public void setEntry(String namespace, String key, String value) {
            // commit writes synchronously, so the value is on disk before the call returns to the
            // client.
            getSharedPreferences(namespace, MODE_PRIVATE).edit().putString(key, value).commit();
        }

        @Override
        public String[] listNames() {
            String[] files = new File(getDataDir(), "shared_prefs").list();
            // list gives null when the directory is missing, e.g. before any preferences were
            // written.
            if (files == null) {
                return new String[0];
            }
            for (int i = 0; i < files.length; i++) {
                // Strips only a trailing .xml, e.g. accounts.xml becomes accounts, the name that
                // getSharedPreferences takes.
                files[i] = files[i].replaceFirst("\\.xml$", "");
            }
            return files;
        }

        @Override
        public void reset() {
            for (String namespace : listNames()) {
                getSharedPreferences(namespace, MODE_PRIVATE).edit().clear().commit();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
