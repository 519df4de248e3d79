/*
 * Builds the tinted layer stack once, in the constructor. Bounds, alpha and colour filter set on
 * the drawable are passed to each drawn layer, and draw paints the layers in list order, so later
 * layers cover earlier ones.
 */
package com.solbetor.finder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawable layers, each tinted with the colour at its index, drawn one over another across the
 * same bounds. Nine-patch layers stretch; the first layer gives the size and padding. As in
 * UIUtils.createLayeredImage, a layer without a colour, or with colour 0, is not drawn.
 */
public class LayeredDrawable extends Drawable {
    private final List<Drawable> layers = new ArrayList<Drawable>();
    /**
     * Loaded even when its colour is 0, because it alone sets the size and padding.
     */
    private final Drawable firstLayer;

    public LayeredDrawable(int[] layerIds, List<Integer> colors, Context context) {
        firstLayer = context.getResources().getDrawable(layerIds[0]);
        // Stops at the shorter of the id array and the colour list; a null list draws nothing.
        for (int i = 0; colors != null && i < layerIds.length && i < colors.size(); i++) {
            if (colors.get(i) != 0) {
                // mutate gives this layer its own state, so the tint does not reach other users of
                // the same resource.
                Drawable layer = context.getResources().getDrawable(layerIds[i]).mutate();

                // MULTIPLY scales each pixel by the colour, so a white layer takes the colour
                // exactly.
                layer.setColorFilter(new PorterDuffColorFilter(colors.get(i), PorterDuff.Mode.MULTIPLY));
                layers.add(layer);
            }
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (Drawable layer : layers) {
            layer.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (Drawable layer : layers) {
            layer.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return firstLayer.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return firstLayer.getIntrinsicHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return firstLayer.getPadding(padding);
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable layer : layers) {
            layer.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Replaces the MULTIPLY tint on every layer.
        for (Drawable layer : layers) {
            layer.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
