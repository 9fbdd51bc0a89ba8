/*
 * Immutable pin data; MapView sizes the drawable from its intrinsic size and resets its bounds on
 * each draw, so one drawable may serve several items.
 */
package com.cynorio.ui.fragment.map;

import android.graphics.drawable.Drawable;

/** A pin on the map; its balloon shows the title. */
public class Item {
    public final String title;
    public final Point point;
    public final Drawable drawable;

    public Item(String title, Point point, Drawable drawable) {
        this.title = title;
        this.point = point;
        this.drawable = drawable;
    }
}
