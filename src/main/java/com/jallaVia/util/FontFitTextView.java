/*
 * Shrinks this text view's font after each layout until the current text fits its width, stepping
 * down 1 pixel at a time and never going below a floor.
 */
package com.jallaVia.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class FontFitTextView extends AppCompatTextView {
    /**
     * Measured in pixels, since resize compares it with getTextSize and applies the result with
     * COMPLEX_UNIT_PX.
     */
    private static final float MIN_TEXT_SIZE = 10.0f;

    public FontFitTextView(Context context) {
        super(context);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the superclass has laid out the view, so getWidth reflects the final width.
        resize();
    }

    // 文字列が幅に収まるまで文字サイズを1ずつ小さくする（最小MIN_TEXT_SIZE）
    private void resize() {
        Paint paint = new Paint();
        int width = getWidth();
        float textSize = getTextSize();
        while (true) {
            paint.setTextSize(textSize);
            // The text is measured as one line against the full view width; the size only ever
            // decreases here, so text that later gets shorter does not grow back.
            if (width >= paint.measureText(getText().toString())) {
                break;
            }
            if (MIN_TEXT_SIZE < textSize) {
                textSize = Math.max(textSize - 1.0f, MIN_TEXT_SIZE);
                continue;
            }
            // The result is clamped to MIN_TEXT_SIZE even when the text still overflows. For
            // example, starting at 10.5 the step stops at 10 rather than going to 9.5.
            textSize = MIN_TEXT_SIZE;
            break;
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
