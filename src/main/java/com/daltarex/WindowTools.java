/*
 * Measures the screen once, when the module is constructed, and caches the results. Four JS
 * getters then return those cached values. Stored values are the panel's short and long sides in
 * pixels, and pixels per millimetre for both the screen and a 96-dpi printer, each scaled by one
 * shared ratio. Nothing is recomputed later, so later display changes are not reflected. If no
 * WindowManager is available, every value stays 0.
 */
package com.daltarex;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class WindowTools extends ReactContextBaseJavaModule {
    public static final String TAG = "WindowTools";
    private ReactApplicationContext reactContext;
    private WindowManager windowManager;
    private int windowWidth;
    private int windowHeight;
    private float ppm;
    /**
     * Treated as dots per inch when computing ppmOfPrinter.
     */
    private int printerDensity = 96;
    private float ppmOfPrinter;

    public WindowTools(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        windowManager = (WindowManager) reactContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            float density = dm.density;
            int densityDpi = dm.densityDpi;
            float scaledDensity = dm.scaledDensity;

            // Logging only; of these metrics, only ydpi feeds the stored values.
            Log.i(TAG, "widthPixels = " + widthPixels + " px," +
                    "heightPixels = " + heightPixels + " px\n" +
                    ",densityDpi = " + densityDpi + " px/inch\n" +
                    ",density = " + density +
                    ",scaledDensity = " + scaledDensity +
                    "\nxdpi=" + dm.xdpi + ",ydpi=" + dm.ydpi
            );

            /* 使用实际的设备尺寸（含导航条） */
            DisplayMetrics realDm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(realDm);
            // Taking the min and max makes the result independent of the current rotation; for
            // example, 2400x1080 and 1080x2400 both give 1080 and 2400.
            int shortSide = Math.min(realDm.widthPixels, realDm.heightPixels); // 分辨率中的"短"边
            int longSide = Math.max(realDm.widthPixels, realDm.heightPixels);// 分辨率中的"长"边

            Display currentDisplay = windowManager.getDefaultDisplay();

            // Above M means API 24 and later, where Display.Mode provides physical dimensions.
            // Older versions fall back to the real metrics.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // The mode gives the panel in its natural orientation, which may be landscape.
                Display.Mode mode = currentDisplay.getMode();
                windowWidth = Math.min(mode.getPhysicalWidth(), mode.getPhysicalHeight());
                windowHeight = Math.max(mode.getPhysicalWidth(), mode.getPhysicalHeight());
            } else {
                windowWidth = shortSide;
                windowHeight = longSide;
            }
            Log.i(TAG, "windowWidth=" + windowWidth + ",windowHeight=" + windowHeight);
            // Ratio of the real long side to the panel's physical long side. For example, 1600 / 3200
            // gives 0.5. A windowHeight of 0 gives Infinity, not an exception.
            float rate = 1.0f * longSide / windowHeight;

            // 25.4 mm per inch converts dots per inch to pixels per mm. For example, ydpi 400 with
            // rate 1 gives about 15.75 px/mm, and rate 0.5 gives about 7.87.
            ppm = dm.ydpi / 25.4f * rate;
            Log.i(TAG, "ppm = " + ppm + " px/mm");

            // With rate 1 this is 96 / 25.4, about 3.78 px/mm, independent of the device's dpi.
            ppmOfPrinter = printerDensity / 25.4f * rate;

        }
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void getWindowWidth(Callback callback) {
        if (callback != null) {
            // Returns the value cached at construction; a null callback is ignored, as in the
            // other getters.
            callback.invoke(windowWidth);
        }
    }

    @ReactMethod
    public void getWindowHeight(Callback callback) {
        if (callback != null) {
            callback.invoke(windowHeight);
        }
    }

    @ReactMethod
    public void getPPM(Callback callback) {
        if (callback != null) {
            // ppm is sent to JS as a floating-point number of pixels per millimetre.
            callback.invoke(ppm);
        }
    }

    @ReactMethod
    public void getPPMOfPrinter(Callback callback) {
        if (callback != null) {
            callback.invoke(ppmOfPrinter);
        }
    }

}
