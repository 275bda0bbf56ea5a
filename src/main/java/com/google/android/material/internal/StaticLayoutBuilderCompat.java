/*
 * Builds a StaticLayout from text, paint and width, using the platform StaticLayout.Builder on API
 * 23 and later and a StaticLayout constructor found by reflection on older versions. obtain
 * creates a builder with defaults, the setters record options into fields, and build reads them to
 * produce the layout. The reflected constructor and q live in static fields, are set on the first
 * pre-23 build and are then shared by every instance. Reflection errors are wrapped in
 * StaticLayoutBuilderCompatException, so callers handle one checked type.
 */
package com.google.android.material.internal;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.Preconditions;

import java.lang.reflect.Constructor;

/**
 * Compat helper class for constructing StaticLayout instances.
 */
final class StaticLayoutBuilderCompat {

    // default hyphenation frequency
    static final int DEFAULT_HYPHENATION_FREQUENCY = Build.VERSION.SDK_INT >= 23 ? 1 : 0;

    // text
    private CharSequence source;
    // paint
    private final TextPaint paint;
    // width
    private final int width;
    // start index
    private int start;
    // end index
    private int end;
    // alignment
    private Layout.Alignment alignment;
    // max lines
    private int maxLines;
    // right-to-left
    private boolean l;
    // ellipsize mode
    private TextUtils.TruncateAt ellipsize;
    // line spacing multiplier
    private float i;
    // line spacing extra
    private float h;
    // hyphenation frequency
    private int hyphenationFrequency;
    // include font padding
    private boolean includePad;

    // cached StaticLayout constructor for pre-23 devices
    private static Constructor<StaticLayout> constructor;
    // whether the constructor has been resolved
    private static boolean initialized;

    // text direction heuristic for the reflective constructor
    private static Object q;

    /**
     * Defaults cover the whole text from 0 to its length, with normal alignment, unlimited lines,
     * includePad true, no ellipsize, h 0 and i 1. text must not be null here, because its length
     * is read.
     */
    private StaticLayoutBuilderCompat(CharSequence text, TextPaint paint, int width) {
        this.source = text;
        this.paint = paint;
        this.width = width;
        this.start = 0;
        this.end = text.length();
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        this.maxLines = Integer.MAX_VALUE;
        this.h = 0.0f;
        this.i = 1.0f;
        this.hyphenationFrequency = DEFAULT_HYPHENATION_FREQUENCY;
        this.includePad = true;
        this.ellipsize = null;
    }

    private void createConstructorWithReflection() throws StaticLayoutBuilderCompatException {
        // Once resolved, the static constructor is shared, so later calls from any instance return
        // at once.
        if (initialized) {
            return;
        }

        try {
            boolean isBidi = l && Build.VERSION.SDK_INT >= 23;
            q =
                    isBidi ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
            // The parameter types and their order must match the platform constructor exactly, or
            // getDeclaredConstructor throws NoSuchMethodException; build passes its arguments in
            // this same order.
            constructor =
                    StaticLayout.class.getDeclaredConstructor(
                            new Class[] {
                                    CharSequence.class,
                                    int.class,
                                    int.class,
                                    TextPaint.class,
                                    int.class,
                                    Layout.Alignment.class,
                                    TextDirectionHeuristic.class,
                                    float.class,
                                    float.class,
                                    boolean.class,
                                    TextUtils.TruncateAt.class,
                                    int.class,
                                    int.class
                            });
            // setAccessible lets newInstance call the constructor even when it is not public.
            constructor.setAccessible(true);
            // Set only after both lookups succeed, so a failure leaves initialized false and the
            // next build tries again.
            initialized = true;
        } catch (Exception e) {

            // Reflection failures surface as one checked exception, handled by callers in one place.
            throw new StaticLayoutBuilderCompatException(e);
        }
    }

    /**
     * The constructor is private, so every builder starts here with the defaults.
     */
    public static StaticLayoutBuilderCompat obtain(CharSequence text, TextPaint paint, int width) {
        return new StaticLayoutBuilderCompat(text, paint, width);
    }

    public StaticLayout build() throws StaticLayoutBuilderCompatException {
        if (source == null) {
            source = "";
        }

        // Negative widths are clamped, so a width of -5 builds with width 0.
        int paintWidth = Math.max(0, width);
        CharSequence text = this.source;

        // Single-line text is shortened before layout, so ellipsize applies even on the
        // reflective path.
        if (maxLines == 1) {
            text = TextUtils.ellipsize(text, paint, paintWidth, ellipsize);
        }
        // Keeps end within the possibly shortened text: if ellipsizing turns 11 characters into 6,
        // end drops from 11 to 6.
        end = Math.min(text.length(), end);

        if (Build.VERSION.SDK_INT >= 23) {
            // Single-line right-to-left text is aligned opposite. This overwrites the alignment
            // field, so the change persists into later builds of the same object.
            if (l && maxLines == 1) {
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
            }
            StaticLayout.Builder builder =
                    StaticLayout.Builder.obtain(text, start, end, paint, paintWidth);
            // Text direction is RTL when l, set through setIsRtl, is true, and LTR otherwise.
            builder
                    .setAlignment(alignment)
                    .setIncludePad(includePad)
                    .setTextDirection(l ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);
            if (ellipsize != null) {
                builder.setEllipsize(ellipsize);
            }
            builder.setMaxLines(maxLines);
            // Line spacing is applied only when h or i differs from the constructor defaults of 0
            // and 1.
            if (h != 0.0f || i != 1.0f) {
                builder.setLineSpacing(h, i);
            }
            // Hyphenation frequency is applied only when more than one line is allowed.
            if (maxLines > 1) {
                builder.setHyphenationFrequency(hyphenationFrequency);
            }
            return builder.build();
        }

        // Reached only below API 23, and throws StaticLayoutBuilderCompatException if the
        // constructor cannot be resolved.
        createConstructorWithReflection();
        // Arguments follow the reflected signature: text, start, end, paint, width, alignment, q,
        // two floats, includePad, a null truncate mode, paintWidth again, and maxLines.
        try {
            //noinspection JavaReflectionInvocation
            return Preconditions.checkNotNull(constructor).newInstance(
                    text,
                    start,
                    end,
                    paint,
                    paintWidth,
                    alignment,
                    Preconditions.checkNotNull(q),
                    Float.valueOf(1),
                    Float.valueOf(0),
                    includePad,
                    null,
                    paintWidth,
                    maxLines);
        } catch (Exception e) {

            // Failures from checkNotNull or newInstance, including an exception thrown inside the
            // constructor, are wrapped in the same checked type.
            throw new StaticLayoutBuilderCompatException(e);
        }
    }

    public StaticLayoutBuilderCompat setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public StaticLayoutBuilderCompat setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        return this;
    }

    public StaticLayoutBuilderCompat setHyphenationFrequency(int hyphenationFrequency) {
        this.hyphenationFrequency = hyphenationFrequency;
        return this;
    }

    public StaticLayoutBuilderCompat setIncludePad(boolean includePad) {
        this.includePad = includePad;
        return this;
    }

    /**
     * build uses l for text direction, and with maxLines 1 on API 23 and later for opposite
     * alignment.
     */
    public StaticLayoutBuilderCompat setIsRtl(boolean isRtl) {
        this.l = isRtl;
        return this;
    }

    /**
     * Stored as add in h and multiplier in i, the same order that the platform setLineSpacing
     * takes.
     */
    public StaticLayoutBuilderCompat setLineSpacing(float lineSpacingAdd, float lineSpacingMult) {
        this.h = lineSpacingAdd;
        this.i = lineSpacingMult;
        return this;
    }

    /**
     * A value of 1 makes build ellipsize the text before layout; values above 1 enable hyphenation
     * on API 23 and later.
     */
    public StaticLayoutBuilderCompat setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    static class StaticLayoutBuilderCompatException extends Exception {
        StaticLayoutBuilderCompatException(Throwable cause) {
            // A cause with no message gives "Error thrown initializing StaticLayout null".
            super("Error thrown initializing StaticLayout " + cause.getMessage(), cause);
        }
    }
}
