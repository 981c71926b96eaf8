/*
 * Binds to a service inside another installed package and hands control to the subclass only when
 * that service's interface version is high enough. connect first checks a version code in the
 * target package's metadata and then binds. When the binding arrives, the connection wraps the
 * binder, asks for getInterfaceVersion, and either calls onConnected or reports an error and
 * unbinds. Subclasses talk to the service through remoteService.
 */
package com.pelteto.appclone2.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.pelteto.appclone2.MainActivity;
import com.pelteto.appclone2.R;
import com.pelteto.appclone2.util.MessageUtils;

import util.PackageUtils;

public abstract class RemoteServiceClient {
    private static final String logTag = "RemoteServiceClient";
    /**
     * Set in onServiceConnected and reset to null in onServiceDisconnected.
     */
    protected IRemoteService remoteService;
    private Context context;
    private String packageName;
    private ServiceConnection connection;

    public RemoteServiceClient(Context context, String packageName, final int clientMinSupportedApiVersion) {
        this.context = context;
        this.packageName = packageName;

        connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.i(logTag, "onServiceConnected; className: " + className);
                remoteService = IRemoteService.RemoteServiceStub.asInterface(service);

                try {
                    // This is the first remote call, and it runs before onConnected, so a
                    // RemoteException here is reported as a connect error.
                    int interfaceVersion = remoteService.getInterfaceVersion();
                    Log.i(logTag, "onServiceConnected; interfaceVersion: " + interfaceVersion);
                    // For example, with clientMinSupportedApiVersion 3, a service reporting 2 is
                    // rejected and unbound, while 3 or higher proceeds.
                    if (interfaceVersion >= clientMinSupportedApiVersion) {
                        onConnected();
                    } else {
                        onInterfaceVersionError();
                        disconnect();
                    }
                } catch (RemoteException e) {
                    Log.w(logTag, e);
                    onConnectError();
                    disconnect();
                }
            }

            public void onServiceDisconnected(ComponentName className) {
                Log.i(logTag, "onServiceDisconnected; className: " + className);
                remoteService = null;
            }
        };
    }

    protected abstract void onConnected();

    /**
     * The default handling shows a general failure message; showing it is best effort, and any
     * exception from it is swallowed.
     */
    protected void onConnectError() {
        Log.e(logTag, "onConnectError; ");
        try {
            MessageUtils.showMessage(MainActivity.getInstance(), R.string.fail_general, true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shown both when the package metadata version is too low and when the bound service reports
     * too low an interface version.
     */
    protected void onInterfaceVersionError() {
        Log.e(logTag, "onInterfaceVersionError; ");
        try {
            MessageUtils.showMessage(MainActivity.getInstance(), R.string.fail_old_rs, true);
        } catch (Exception ignored) {
        }
    }

    public final void connect() {
        Log.i(logTag, "connect; mPackageName: " + packageName);
        try {
            // Bundle.getInt gives 0 for a missing key, so such packages take the version-error
            // branch, while an exception from the lookup becomes a connect error.
            int versionCode = PackageUtils.getMetaData(context, packageName).getInt("com.pelteto.appclone2.appClonerClassesVersionCode");
            // The clone must contain a classes version that provides the remote service
            if (versionCode >= 20190306) {
                Intent intent = new Intent(context, RemoteServiceClient.class);
                intent.setClassName(packageName, "com.pelteto.appclone2.service.RemoteService");
                // A false result means no binding was made and no connection callback will follow,
                // so the error is reported here.
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    onConnectError();
                }
            } else {
                onInterfaceVersionError();
            }
        } catch (Exception e) {
            Log.w(logTag, e);
            onConnectError();
        }
    }

    /**
     * Exceptions from unbindService, such as when nothing is bound, are ignored, so calling this
     * more than once does no harm.
     */
    public final void disconnect() {
        Log.i(logTag, "disconnect; ");
        try {
            context.unbindService(connection);
        } catch (Exception ignored) {
        }
    }
}
