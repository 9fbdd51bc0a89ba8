/*
 * Shows a short-duration toast with the given text, using the given context.
 */
package com.cynorio.utils;

import android.content.Context;
import android.widget.Toast;

public final class Utils {
    private Utils() {
    }

    public static void makeToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
