/*
 * Static wrapper that sets a view's alpha directly; the private constructor keeps it from being
 * instantiated.
 */
package com.cynorio.ui.view;

import android.view.View;

public final class ViewHelper {
    private ViewHelper() {
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
