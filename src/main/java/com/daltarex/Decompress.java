/*
 * Lets JavaScript decompress data. The hex string from the bridge is decoded to bytes and passed
 * to the native Heatshrink.decode, and the output is re-encoded as hex and returned through
 * callback.
 */
package com.daltarex;

import android.util.Log;

import hex.HexUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class Decompress extends ReactContextBaseJavaModule {

    public static final String TAG = "JNILOG";
    private ReactApplicationContext reactContext;

    public Decompress(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "Decompress";
    }

    /**
     * Input and output are both hex strings, so JavaScript never handles raw byte arrays.
     */
    @ReactMethod
    public void decompress(String srcData, Callback callback, Callback errorCallback) {
        try {
            Log.d(TAG, "=====收到来自RN调用的方法，参数:" + srcData);
            // 将十六进制字符串转成字节，再调用解压
            byte[] input = HexUtils.hexToBytes(srcData);
            Log.d(TAG, "解压之前字符串转字节 " + input.length + "》" + input);
            // Any exception thrown here or in either hex conversion is caught below, and its
            // message is sent to errorCallback.
            byte[] resultBytes = Heatshrink.decode(input);
            String result = HexUtils.bytesToHex(resultBytes);
            Log.d(TAG, "解压之后字节转字符串 " + resultBytes.length + "》" + result);
            if (callback != null) {
                Log.d(TAG, "解压成功 回调给JS 》" + result);
                callback.invoke(result);
            }
        } catch (Exception e) {
            Log.e(TAG, "解压失败 ");
            if (errorCallback != null) {
                Log.e(TAG, "解压失败 " + e.getMessage());
                errorCallback.invoke(e.getMessage());
            }
        }
    }
}
