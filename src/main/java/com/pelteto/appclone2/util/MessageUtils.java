/*
 * Shows a string resource as a toast, using Toast.LENGTH_LONG when longDuration is true and
 * Toast.LENGTH_SHORT otherwise.
 */
package com.pelteto.appclone2.util;

import android.app.Activity;
import android.widget.Toast;

public class MessageUtils {

    /**
     * Shows a string resource as a toast on the activity. A null activity throws.
     */
    public static void showMessage(Activity activity, int messageResId, boolean longDuration) {
        Toast.makeText(activity, messageResId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
                .show();
    }
}
