/*
 * A plain stand-in for a map renderer: no tiles and no map SDK. It keeps a centre and the overlay
 * items, draws each item's pin at its offset from the centre on a blank ground, opens an item's
 * balloon (its title) on a tap on its pin, and calls the listener on a tap on the open balloon.
 */
package com.cynorio.ui.fragment.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is in memory: the centre, the items and the open balloon; the view moves only through
 * scrollToLocation.
 */
public class MapView extends View {
    /** Pixels per degree of latitude or longitude. */
    private static final float SCALE = 20000f;
    /**
     * In pixels, not scaled by density, around the balloon text.
     */
    private static final float PADDING = 8f;

    private final List<Item> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Latitude and longitude are 0 until scrollToLocation gets a location.
     */
    private Point center = new Point(0, 0);
    /**
     * The item whose balloon is open, or null when none is.
     */
    private Item balloonItem;
    private BalloonItemClickListener balloonItemClickListener;

    public MapView(Context context) {
        super(context);
        // 14 scaled pixels, so the balloon text follows the user's font size.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Centres the map on the location; null leaves it where it is. */
    public void scrollToLocation(Location location) {
        if (location != null) {
            center = new Point(location.getLatitude(), location.getLongitude());
            invalidate();
        }
    }

    public void addOverlayItem(Item item) {
        items.add(item);
        invalidate();
    }

    public void clearOverlayItems() {
        items.clear();
        balloonItem = null;
        invalidate();
    }

    public void setBalloonItemClickListener(BalloonItemClickListener listener) {
        balloonItemClickListener = listener;
    }

    /** Where the point is on the view: north is up, the centre is the view's middle. */
    public PointF toScreen(Point point) {
        // A plain linear offset with no projection: in a 400×600 view centred on (50, 30), the
        // point (50.001, 30.002) lands at x 200 + 40 = 240 and y 300 − 20 = 280.
        return new PointF(getWidth() / 2f + (float) (point.lng - center.lng) * SCALE,
                getHeight() / 2f - (float) (point.lat - center.lat) * SCALE);
    }

    /** The pin stands with its bottom centre on the item's point. */
    private Rect pinBounds(Item item) {
        PointF p = toScreen(item.point);
        int halfWidth = item.drawable.getIntrinsicWidth() / 2;
        // A 40×60 pin at (240, 280) gets left 220, top 220, right 260 and bottom 280; an odd width
        // loses a pixel to integer halving.
        return new Rect((int) p.x - halfWidth, (int) p.y - item.drawable.getIntrinsicHeight(), (int) p.x + halfWidth, (int) p.y);
    }

    /** The balloon stands on top of the pin. */
    private RectF balloonBounds(Item item) {
        Rect pin = pinBounds(item);
        float halfWidth = paint.measureText(item.title) / 2 + PADDING;
        // As wide as the title plus PADDING on each side and as tall as the text size plus two
        // PADDINGs, with its bottom on the pin's top.
        return new RectF(pin.centerX() - halfWidth, pin.top - paint.getTextSize() - 2 * PADDING, pin.centerX() + halfWidth, pin.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xE4));
        for (Item item : items) {
            // Bounds are reset on every draw because positions depend on the centre and the view
            // size.
            item.drawable.setBounds(pinBounds(item));
            item.drawable.draw(canvas);
        }
        // Drawn after all the pins, so the balloon covers any pin beneath it.
        if (balloonItem != null) {
            RectF balloon = balloonBounds(balloonItem);
            paint.setColor(Color.WHITE);
            canvas.drawRect(balloon, paint);
            paint.setColor(Color.BLACK);
            // The baseline sits PADDING plus the descent above the bottom, which keeps descenders
            // inside the box.
            canvas.drawText(balloonItem.title, balloon.left + PADDING, balloon.bottom - PADDING - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            // Consumes the down and move events so the up arrives here; only the up acts.
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        // The balloon is tested first because it covers the pins above its own pin.
        if (balloonItem != null && balloonBounds(balloonItem).contains(x, y)) {
            if (balloonItemClickListener != null) {
                balloonItemClickListener.onBalloonClick(balloonItem);
            }
            return true;
        }
        // A tap on a pin opens its balloon, the topmost pin first; a tap elsewhere closes it.
        balloonItem = null;
        for (int i = items.size() - 1; i >= 0 && balloonItem == null; i--) {
            // Rect.contains excludes the right and bottom edges, so a tap exactly on the point's
            // row misses the pin.
            if (pinBounds(items.get(i)).contains((int) x, (int) y)) {
                balloonItem = items.get(i);
            }
        }
        // Redraws to open, move or close the balloon.
        invalidate();
        return true;
    }
}
