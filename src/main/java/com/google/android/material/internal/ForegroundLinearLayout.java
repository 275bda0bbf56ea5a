package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

/**
 * Layout that draws one foreground drawable over its children, placed by a gravity inside either
 * the full view bounds or the padded area.
 */
public class ForegroundLinearLayout extends LinearLayoutCompat {

    // foreground drawable
    private Drawable foreground;
    // bounds of this view used to place the foreground
    private final Rect selfBounds = new Rect();
    // computed bounds of the foreground
    private final Rect overlayBounds = new Rect();

    // foreground gravity
    private int foregroundGravity = Gravity.FILL;
    // whether the foreground also covers the padding area
    protected boolean foregroundInPadding = true;

    // whether the foreground bounds must be recomputed
    boolean foregroundBoundsChanged = false;

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads the foreground attributes; the default style argument is passed through so theme
        // styles apply.
        TypedArray array =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        R.styleable.ForegroundLinearLayout,
                        defStyle,
                        0);
        // Keeps FILL when the attribute is absent.
        foregroundGravity = array.getInt(
                R.styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);

        final Drawable drawable =
                array.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (drawable != null) {
            setForeground(drawable);
        }

        // Defaults to true, so the foreground covers the padding unless the attribute turns it
        // off.
        foregroundInPadding =
                array.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);

        array.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // Children draw first, so the foreground ends up on top of them.
        super.draw(canvas);

        Drawable foreground = this.foreground;
        if (foreground != null) {
            // Bounds are recomputed only after a size, layout or foreground change, not on every
            // frame.
            if (foregroundBoundsChanged) {
                foregroundBoundsChanged = false;

                final Rect selfBounds = this.selfBounds;
                final Rect overlayBounds = this.overlayBounds;

                final int width = getRight() - getLeft();
                final int height = getBottom() - getTop();

                // With foregroundInPadding false, a 100x50 view with 10px padding all round gives
                // bounds (10, 10, 90, 40).
                if (foregroundInPadding) {
                    selfBounds.set(0, 0, width, height);
                } else {
                    selfBounds.set(getPaddingLeft(), getPaddingTop(),
                            width - getPaddingRight(), height - getPaddingBottom());
                }

                // For FILL the drawable takes the whole of selfBounds; other gravities use its
                // intrinsic size inside them.
                Gravity.apply(
                        foregroundGravity,
                        foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(),
                        selfBounds,
                        overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }
    }

    @TargetApi(21)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        // Lets a ripple-style foreground follow the touch point.
        if (foreground != null) {
            foreground.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful drawables get the view state, so pressed and focused looks follow the
        // layout.
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    /**
     * Return the drawable used as the foreground of this layout. The
     * foreground drawable, if non-null, is always drawn on top of the children.
     *
     * @return A Drawable or null if no foreground was set.
     */
    @Override
    public Drawable getForeground() {
        return foreground;
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @return foreground gravity.
     * @see #setForegroundGravity(int)
     */
    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) foreground.jumpToCurrentState();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Accumulates with |= so a pending recompute from onSizeChanged is not cleared by a later
        // unchanged layout.
        foregroundBoundsChanged |= changed;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        foregroundBoundsChanged = true;
    }

    /**
     * Supply a Drawable that is to be rendered on top of all of the child
     * views in the layout.
     *
     * @param drawable The Drawable to be drawn on top of the children.
     */
    @Override
    public void setForeground(Drawable drawable) {
        Drawable oldFg = this.foreground;
        if (oldFg != drawable) {
            if (oldFg != null) {
                // Detaches the old drawable so it can no longer invalidate or schedule on this
                // view.
                oldFg.setCallback(null);
                unscheduleDrawable(this.foreground);
            }

            this.foreground = drawable;

            if (drawable != null) {
                // Drawing must be enabled, or draw() would be skipped and the foreground never
                // shown.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                // With no foreground the layout can skip its own draw pass again.
                setWillNotDraw(true);
            }
            // Layout and redraw force draw() to place the new drawable.
            requestLayout();
            invalidate();
        }
    }

    /**
     * Describes how the foreground is positioned. Defaults to FILL.
     *
     * @param gravity See {@link Gravity}
     * @see #getForegroundGravity()
     */
    @Override
    public void setForegroundGravity(int gravity) {
        if (foregroundGravity != gravity) {
            // A gravity missing an axis gets START or TOP on that axis, so both axes are always
            // set.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            foregroundGravity = gravity;

            if (foregroundGravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this check, invalidations from the foreground would be ignored.
        return super.verifyDrawable(who) || (who == foreground);
    }
}
