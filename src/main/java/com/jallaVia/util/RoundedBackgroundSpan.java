package com.jallaVia.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws the spanned word in textColor on a rounded rectangle of bgColor, at textSize pixels
 * whatever the size of the surrounding text. Used for the weather warning labels.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int textColor;
    private final int bgColor;
    private final float textSize;
    private final float padding;
    private final float radius;

    public RoundedBackgroundSpan(int textColor, int bgColor, float textSize) {
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.textSize = textSize;
        // Padding and corner radius follow the label size.
        this.padding = textSize * 0.4f;
        this.radius = textSize * 0.3f;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint p = labelPaint(paint);
        if (fm != null) {
            Paint.FontMetricsInt labelFm = p.getFontMetricsInt();
            fm.ascent = labelFm.ascent;
            fm.descent = labelFm.descent;
            fm.top = labelFm.top;
            fm.bottom = labelFm.bottom;
        }
        return Math.round(p.measureText(text, start, end) + padding * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint p = labelPaint(paint);
        float width = p.measureText(text, start, end);
        Paint.FontMetrics labelFm = p.getFontMetrics();

        // The background covers the label's own ascent and descent around the baseline.
        RectF rect = new RectF(x, y + labelFm.ascent, x + width + padding * 2, y + labelFm.descent);
        p.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, p);

        p.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, p);
    }

    private Paint labelPaint(Paint paint) {
        Paint p = new Paint(paint);
        p.setTextSize(textSize);
        return p;
    }
}
