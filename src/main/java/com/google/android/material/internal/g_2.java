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
final class g_2 {

    // default hyphenation frequency
    static final int n = Build.VERSION.SDK_INT >= 23 ? 1 : 0;

    // text
    private CharSequence a;
    // paint
    private final TextPaint b;
    // width
    private final int c;
    // start index
    private int d;
    // end index
    private int e;
    // alignment
    private Layout.Alignment f;
    // max lines
    private int g;
    // right-to-left
    private boolean l;
    // ellipsize mode
    private TextUtils.TruncateAt m;
    // line spacing multiplier
    private float i;
    // line spacing extra
    private float h;
    // hyphenation frequency
    private int j;
    // include font padding
    private boolean k;

    // cached StaticLayout constructor for pre-23 devices
    private static Constructor<StaticLayout> p;
    // whether the constructor has been resolved
    private static boolean o;

    // text direction heuristic for the reflective constructor
    private static Object q;

    private g_2(CharSequence text, TextPaint paint, int width) {
        this.a = text;
        this.b = paint;
        this.c = width;
        this.d = 0;
        this.e = text.length();
        this.f = Layout.Alignment.ALIGN_NORMAL;
        this.g = Integer.MAX_VALUE;
        this.h = 0.0f;
        this.i = 1.0f;
        this.j = n;
        this.k = true;
        this.m = null;
    }

    /**
     * Looks up the hidden StaticLayout constructor once per process; the result and q stay in
     * static fields.
     */
    private void b() throws a_2 {
        if (o) {
            return;
        }

        try {
            // q is taken from the first instance that reaches here; later instances reuse it
            // whatever their own l is.
            boolean isBidi = l && Build.VERSION.SDK_INT >= 23;
            q =
                    isBidi ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
            p =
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
            p.setAccessible(true);
            // Set last, so a failed lookup is retried on the next call.
            o = true;
        } catch (Exception e) {

            // Reflection failures surface as the checked a_2 so callers handle them in one place.
            throw new a_2(e);
        }
    }

    public static g_2 c(CharSequence text, TextPaint paint, int width) {
        return new g_2(text, paint, width);
    }

    public StaticLayout a() throws a_2 {
        // A null text is treated as empty rather than failing in the layout.
        if (a == null) {
            a = "";
        }

        // Negative widths are clamped, e.g. -5 becomes 0.
        int paintWidth = Math.max(0, c);
        CharSequence text = this.a;

        // Single-line text is shortened before layout, so the ellipsis follows m even on the
        // reflective path.
        if (g == 1) {
            text = TextUtils.ellipsize(text, b, paintWidth, m);
        }
        // Ellipsizing can shorten the text, so the end index is clamped to the new length to stay
        // in range.
        e = Math.min(text.length(), e);

        if (Build.VERSION.SDK_INT >= 23) {
            // Single-line right-to-left text is aligned to the opposite side.
            if (l && g == 1) {
                f = Layout.Alignment.ALIGN_OPPOSITE;
            }
            StaticLayout.Builder builder =
                    StaticLayout.Builder.obtain(text, d, e, b, paintWidth);
            builder
                    .setAlignment(f)
                    .setIncludePad(k)
                    .setTextDirection(l ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);
            if (m != null) {
                builder.setEllipsize(m);
            }
            builder.setMaxLines(g);
            // Spacing is set only when it differs from the defaults 0 and 1.
            if (h != 0.0f || i != 1.0f) {
                builder.setLineSpacing(h, i);
            }
            // Hyphenation matters only when text can wrap onto more than one line.
            if (g > 1) {
                builder.setHyphenationFrequency(j);
            }
            return builder.build();
        }

        // On older platforms spacing is fixed at 1 and 0 and ellipsize is null; the ellipsis width
        // is paintWidth.
        b();
        try {
            //noinspection JavaReflectionInvocation
            return Preconditions.checkNotNull(p).newInstance(
                    text,
                    d,
                    e,
                    b,
                    paintWidth,
                    f,
                    Preconditions.checkNotNull(q),
                    Float.valueOf(1),
                    Float.valueOf(0),
                    k,
                    null,
                    paintWidth,
                    g);
        } catch (Exception e) {

            throw new a_2(e);
        }
    }

    public g_2 d(Layout.Alignment alignment) {
        this.f = alignment;
        return this;
    }

    public g_2 e(TextUtils.TruncateAt ellipsize) {
        this.m = ellipsize;
        return this;
    }

    public g_2 f(int hyphenationFrequency) {
        this.j = hyphenationFrequency;
        return this;
    }

    public g_2 g(boolean includePad) {
        this.k = includePad;
        return this;
    }

    public g_2 h(boolean isRtl) {
        this.l = isRtl;
        return this;
    }

    public g_2 i(float lineSpacingAdd, float lineSpacingMult) {
        this.h = lineSpacingAdd;
        this.i = lineSpacingMult;
        return this;
    }

    public g_2 j(int maxLines) {
        this.g = maxLines;
        return this;
    }

    static class a_2 extends Exception {
        a_2(Throwable cause) {
            super("Error thrown initializing StaticLayout " + cause.getMessage(), cause);
        }
    }
}
