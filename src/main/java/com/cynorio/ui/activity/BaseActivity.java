/*
 * Base for the app's screens, adding a progress spinner that is created on first use and a guarded
 * way to show one fragment as the whole content.
 */
package com.cynorio.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    private ProgressBar pending;

    /** Shows or hides a progress indicator over the screen. */
    public void showPending(boolean show) {
        if (pending == null) {
            // Created on the first call, even one that hides it, and reused after that.
            pending = new ProgressBar(this);
            addContentView(pending, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        pending.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Puts fragment on the screen, unless the activity is recreated and has it already. */
    protected void showFragment(Bundle savedInstanceState, Fragment fragment) {
        // After recreation the fragment manager restores the earlier fragment, and committing
        // again would add a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
