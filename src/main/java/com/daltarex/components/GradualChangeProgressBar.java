/*
 * Draws a rounded grey track over the whole view, then draws a rounded bar from the left on top of
 * it. The bar's width is the progress as a share of max, and it is shaded from START_COLOR to
 * END_COLOR. Each setter stores its value and asks for a redraw.
 */
package com.daltarex.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar whose filled part is drawn with a colour gradient over a grey track.
 */
public class GradualChangeProgressBar extends View {

    private static final int TRACK_COLOR = 0xFFE0E0E0;
    private static final int START_COLOR = 0xFF4FC3F7;
    private static final int END_COLOR = 0xFF1565C0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;

    public GradualChangeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Using half the height as the corner radius makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        // The shader from the last bar is cleared first, or the track would be painted with the
        // gradient.
        paint.setShader(null);
        paint.setColor(TRACK_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // With a max or progress of zero or less only the track shows, and the division below
        // never sees a zero max.
        if (max <= 0 || progress <= 0) {
            return;
        }
        // Progress is capped at max, so a width of 200, progress 30 and max 100 give a right edge
        // of 60.
        rect.right = getWidth() * Math.min(progress, max) / (float) max;
        // The gradient ends at the bar's right edge, so the full colour range always spans the
        // filled part.
        paint.setShader(new LinearGradient(0, 0, rect.right, 0, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
