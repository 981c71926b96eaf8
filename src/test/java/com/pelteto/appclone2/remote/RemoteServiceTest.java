/*
 * Runs RemoteService and RemoteServiceClient together under Robolectric. Each test creates one
 * service binder and registers it as the result of binding the clone's component, so calls made
 * directly on it and calls made through a client see the same preferences. Each connect starts a
 * MainActivity, binds, runs the main looper so the bind callbacks arrive, and reports the latest
 * toast, which is how failures are observed. The tests cover accepted and rejected clone meta-data
 * versions, a too-old interface version, a missing package, a refused bind, and the binder proxy's
 * marshalling of each call.
 */
package com.pelteto.appclone2.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelteto.appclone2.MainActivity;
import com.pelteto.appclone2.R;
import com.pelteto.appclone2.service.RemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    private static final String CLONE = "com.example.clone";
    /**
     * The bind target: the clone's package with RemoteService's class name.
     */
    private static final ComponentName SERVICE = new ComponentName(CLONE, RemoteService.class.getName());

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test, so each test has its own service and binder.
     */
    private final IBinder binder = Robolectric.setupService(RemoteService.class).onBind(null);
    /**
     * Set only by the client's onConnected, so it stays false on every rejected connection.
     */
    private boolean connected;

    /** Does the host's part: installs the clone and hands the service's binder to the bind. */
    private void installClone(Integer classesVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = CLONE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CLONE;
        info.applicationInfo.metaData = new Bundle();
        if (classesVersion != null) {
            // Left out when classesVersion is null, which gives the case of a clone without this
            // meta-data entry.
            info.applicationInfo.metaData.putInt("com.pelteto.appclone2.appClonerClassesVersionCode", classesVersion);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        // Binding SERVICE from now on yields this test's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, binder);
    }

    /** Connects a client from a running MainActivity and gives the message it showed. */
    private String connect(int clientMinSupportedApiVersion) {
        // A running MainActivity is created first, so getInstance is set while the client
        // connects.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        new RemoteServiceClient(activity, CLONE, clientMinSupportedApiVersion) {
            @Override
            protected void onConnected() {
                connected = true;
            }
        }.connect();
        // Binding completes asynchronously; idling the main looper delivers the connection
        // callbacks and any toast before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // null when no toast was shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void launchShowsTheClonesNames() throws Exception {
        installClone(20190306);
        IRemoteService service = IRemoteService.RemoteServiceStub.asInterface(binder);
        // Writing these entries creates the accounts and options files, so listNames will report
        // them.
        service.setEntry("accounts", "user", "ann");
        service.setEntry("options", "theme", "dark");

        Intent intent = new Intent(app, MainActivity.class).putExtra(Intent.EXTRA_PACKAGE_NAME, CLONE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets the connection made in onCreate finish before the text is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity, MainActivity.getInstance());
        // The activity's content view is the TextView it set, the only child of
        // android.R.id.content.
        TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        List<String> names = Arrays.asList(text.getText().toString().split("\n"));
        // Uses containsAll rather than equality, since other preference files may also be listed
        // and the order isn't fixed.
        assertTrue(names.containsAll(Arrays.asList("accounts", "options")));
    }

    @Test
    public void connectRejectsOldOrMissingClassesVersion() {
        installClone(20190305);
        // 20190305 is rejected, while 20190306, used by the other tests, is accepted.
        assertEquals(app.getString(R.string.fail_old_rs), connect(RemoteService.INTERFACE_VERSION));
        installClone(null);
        // Clears the first toast so that the next assertion sees only the one from the second
        // attempt.
        ShadowToast.reset();
        assertEquals(app.getString(R.string.fail_old_rs), connect(RemoteService.INTERFACE_VERSION));
        assertFalse(connected);
        // No connection is left bound after these rejections.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void connectRejectsOldInterfaceAndUnbinds() {
        installClone(20190306);
        // The client asks for a newer interface than the service's INTERFACE_VERSION, so the
        // version reported over the bind is too low.
        assertEquals(app.getString(R.string.fail_old_rs), connect(RemoteService.INTERFACE_VERSION + 1));
        assertFalse(connected);
        // This rejection comes after a bind, which must be undone exactly once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void connectReportsMissingPackageAndRefusedBind() {
        // No package is installed yet, so the failure shows the general message.
        assertEquals(app.getString(R.string.fail_general), connect(RemoteService.INTERFACE_VERSION));
        installClone(20190306);
        // Now the package exists but binding is refused, which shows the same general message.
        shadowOf(app).declareComponentUnbindable(SERVICE);
        ShadowToast.reset();
        assertEquals(app.getString(R.string.fail_general), connect(RemoteService.INTERFACE_VERSION));
        assertFalse(connected);
    }

    @Test
    public void proxyReadsAndChangesEntriesThroughTheBinder() throws Exception {
        // asInterface gives the local stub itself for an in-process binder, and null for null.
        assertSame(binder, IRemoteService.RemoteServiceStub.asInterface(binder));
        assertNull(IRemoteService.RemoteServiceStub.asInterface(null));

        // Building the proxy directly sends each call through transact, which tests how arguments
        // and results are written to and read from parcels.
        IRemoteService proxy = new IRemoteService.RemoteServiceStub.RemoteServiceProxy(binder);
        assertEquals(RemoteService.INTERFACE_VERSION, proxy.getInterfaceVersion());
        proxy.setEntry("accounts", "user", "ann");
        proxy.setEntry("options", "theme", "dark");
        // Only the entry written to accounts appears here, which shows that namespaces stay
        // separate.
        assertEquals(Collections.singletonMap("user", "ann"), proxy.getValues("accounts"));
        assertTrue(Arrays.asList(proxy.listNames()).containsAll(Arrays.asList("accounts", "options")));

        // reset empties every listed namespace, so both maps read back empty.
        proxy.reset();
        assertTrue(proxy.getValues("accounts").isEmpty());
        assertTrue(proxy.getValues("options").isEmpty());
    }
}
