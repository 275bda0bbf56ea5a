/*
 * Checks that StaticLayoutBuilderCompat, run under Robolectric, fits an overlong string into one
 * ellipsized line and turns a negative width into zero.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaticLayoutBuilderTest {

  @Test
  public void oneLineTextWiderThanWidthIsEllipsizedAndNegativeWidthIsZero() throws Exception {
    TextPaint paint = new TextPaint();
    paint.setTextSize(20);
    String text = "a text that is much wider than the width it is given";
    StaticLayout layout = StaticLayoutBuilderCompat.obtain(text, paint, 20)
        .setMaxLines(1).setEllipsize(TextUtils.TruncateAt.END).build();
    assertEquals(1, layout.getLineCount());
    CharSequence shown = layout.getText();
    // At text size 20, a width of 20 cannot hold the string, so the shown text must come out
    // shorter than the input.
    assertTrue(shown.length() < text.length());
    // A width of -5 must still build and report width 0.
    assertEquals(0, StaticLayoutBuilderCompat.obtain(text, paint, -5)
        .setMaxLines(1).setEllipsize(TextUtils.TruncateAt.END).build().getWidth());
  }
}
