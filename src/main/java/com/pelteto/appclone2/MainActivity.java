/*
 * Shows, in a single TextView, the namespace names of the clone whose package arrives in
 * Intent.EXTRA_PACKAGE_NAME, fetched over a one-shot RemoteServiceClient connection. The static
 * instance lets other code reach whichever activity is currently running.
 */
package com.pelteto.appclone2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelteto.appclone2.remote.RemoteServiceClient;
import com.pelteto.appclone2.service.RemoteService;

/**
 * The start. Launched with a clone's package name in Intent.EXTRA_PACKAGE_NAME, it shows the names
 * that the clone's remote service lists.
 */
public class MainActivity extends Activity {

    private static MainActivity instance;

    /**
     * The running activity, which messages show on; null when none runs.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so getInstance returns this activity from here on, including while the
        // connection below runs.
        instance = this;
        final TextView textView = new TextView(this);
        setContentView(textView);

        String packageName = getIntent().getStringExtra(Intent.EXTRA_PACKAGE_NAME);
        if (packageName != null) {
            new RemoteServiceClient(this, packageName, RemoteService.INTERFACE_VERSION) {
                @Override
                protected void onConnected() {
                    try {
                        // The names come back as an array and are joined one per line; an empty
                        // array leaves the text empty.
                        textView.setText(TextUtils.join("\n", remoteService.listNames()));
                    } catch (RemoteException e) {
                        onConnectError();
                    }
                    // Runs after both success and failure, so the connection is always closed
                    // after its single read.
                    disconnect();
                }
            }.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if no newer activity has replaced it, e.g. when a second instance
        // was created before this one is destroyed.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
