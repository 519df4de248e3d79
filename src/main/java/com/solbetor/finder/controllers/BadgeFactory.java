package com.solbetor.finder.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solbetor.finder.R;

/**
 * Paints a count badge: the two round end caps (badge_left, badge_right) with a band of their
 * colour between them, wide enough for the text, and the text in white on top.
 */
public class BadgeFactory {

    private static final int TEXT_SIZE = 17;
    private static final int TEXT_PADDING = 10;

    private static BadgeFactory instance;

    private final Bitmap leftCap;
    private final Bitmap rightCap;
    private final Paint bandPaint;

    private BadgeFactory(Context context) {
        leftCap = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_left);
        rightCap = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_right);
        bandPaint = new Paint();
        bandPaint.setAntiAlias(true);
        // The band takes the colour at the inner middle of the left cap.
        bandPaint.setColor(leftCap.getPixel(leftCap.getWidth() - 1, leftCap.getHeight() / 2));
    }

    public static synchronized BadgeFactory getInstance(Context context) {
        if (instance == null || instance.leftCap.isRecycled() || instance.rightCap.isRecycled()) {
            instance = new BadgeFactory(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Draws the badge with its top left corner at (left, top), scaled by scale.
     */
    public void addBadge(String text, int left, int top, float scale, Canvas canvas, Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TEXT_SIZE * density * scale);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        float capWidth = leftCap.getWidth() * scale;
        float height = leftCap.getHeight() * scale;
        float width = Math.max(textPaint.measureText(text) + 2 * TEXT_PADDING * density * scale, capWidth + rightCap.getWidth() * scale);

        canvas.drawBitmap(leftCap, null, new RectF(left, top, left + capWidth, top + height), null);
        canvas.drawRect(new RectF(left + capWidth - 1, top, left + width - rightCap.getWidth() * scale + 1, top + height), bandPaint);
        canvas.drawBitmap(rightCap, null, new RectF(left + width - rightCap.getWidth() * scale, top, left + width, top + height), null);

        float textY = top + height / 2 - (textBounds.top + textBounds.bottom) / 2f;
        canvas.drawText(text, left + width / 2, textY, textPaint);
    }
}
