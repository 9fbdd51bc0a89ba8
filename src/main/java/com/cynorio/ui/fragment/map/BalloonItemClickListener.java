/*
 * Callback that MapView makes when its open balloon is tapped, passing that balloon's item.
 */
package com.cynorio.ui.fragment.map;

public interface BalloonItemClickListener {
    void onBalloonClick(Item item);
}
