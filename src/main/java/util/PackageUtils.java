/*
 * Reads an installed application's manifest meta-data through the PackageManager.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtils {

    /**
     * The meta-data of an installed package's application, empty when it has none. Throws
     * NameNotFoundException when the package isn't installed.
     */
    public static Bundle getMetaData(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
        // Gives an empty Bundle instead of null, so callers can read keys without a null check and
        // get the getter's default for missing ones.
        return metaData == null ? new Bundle() : metaData;
    }
}
