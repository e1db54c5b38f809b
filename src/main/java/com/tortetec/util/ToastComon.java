/*
 * Shows a toast for a string resource or for plain text. Each createToastConfig call returns a new
 * instance that holds no state.
 */
package com.tortetec.util;

import android.content.Context;
import android.widget.Toast;

/** Shows toasts. */
public class ToastComon {

    public static ToastComon createToastConfig() {
        return new ToastComon();
    }

    /**
     * Resolves the resource to its text first, then uses the text overload.
     */
    public void ToastShow(Context context, int duration, int stringId) {
        ToastShow(context, duration, context.getString(stringId));
    }

    public void ToastShow(Context context, int duration, String text) {
        Toast.makeText(context, text, duration).show();
    }
}
