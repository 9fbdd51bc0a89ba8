/*
 * Subclasses implement only onViewClick; onClick adds no filtering or delay and passes the same
 * view straight through.
 */
package com.cynorio.ui.view;

import android.view.View;

/** A click listener whose clicks arrive in onViewClick. */
public abstract class ViewOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
