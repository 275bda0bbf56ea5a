/*
 * Loads the JHeatShrink native library once and exposes its decode function.
 */
package com.daltarex;

public class Heatshrink {

    static {
        System.loadLibrary("JHeatShrink");
    }

    public native static byte[] decode(byte[] input);

}
