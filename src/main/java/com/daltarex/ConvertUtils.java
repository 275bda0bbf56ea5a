/*
 * Turns hexadecimal text into raw bytes for JavaScript callers, taking the text either from a file
 * on disk or from a string sent over the bridge. Both methods decode through HexUtils.hexToBytes
 * and write the bytes with a FileOutputStream. Each reports success, or an exception's message,
 * through its callbacks. The file method writes a sibling file next to the source. The data method
 * appends to a file in an "rn" folder under the app's external files directory, or under internal
 * storage when external storage is unavailable.
 */
package com.daltarex;

import android.util.Log;

import hex.HexUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ConvertUtils extends ReactContextBaseJavaModule {

    public static final String TAG = "ConvertUtils";
    private ReactApplicationContext reactContext;

    public ConvertUtils(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // The name JavaScript sees is the TAG string "ConvertUtils".
        return TAG;
    }

    // hex文件转换为bin，并放在hex同目录
    @ReactMethod
    public void transferHexFile2BinFile(String hexPath, Callback callback, Callback errorCallback) {
        Log.i(TAG, "hexPath:" + hexPath);
        try {
            File hexFile = new File(hexPath);
            if (!hexFile.exists()) {
                if (errorCallback != null) {
                    errorCallback.invoke("File not exists");
                }
                return;
            }

            // Inserts "(1)" before the last dot, so "/sdcard/fw.hex" becomes "/sdcard/fw(1).hex".
            // A path with no dot makes lastIndexOf return -1, substring throws, and the error ends
            // up in the catch block.
            String saveFilePath = hexPath.substring(0, hexPath.lastIndexOf(".")) + "(1)" + hexPath.substring(hexPath.lastIndexOf("."));
            Log.i(TAG, "saveFilePath:" + saveFilePath);
            FileInputStream inputStream = new FileInputStream(hexFile);

            // 每两个字节作为一个十六进制字符串，转换成字节后写入
            OutputStream outstream = new FileOutputStream(saveFilePath);
            // Each read is handled as two-character pairs, each pair decoded by
            // HexUtils.hexToBytes and written at once. For example, a full read of 8192 bytes runs
            // the loop 4096 times.
            int count = 0;
            byte[] buffer = new byte[8 * 1024];
            while ((count = inputStream.read(buffer)) > 0) {
                for (int i = 0; i < count / 2; i++) {
                    byte[] bytes = new byte[]{
                            buffer[2 * i],
                            buffer[2 * i + 1]};
                    Log.i(TAG, "bytes[0]=" + bytes[0] + ",bytes[1]=" + bytes[1]);
                    String valueStr = new String(bytes, "UTF-8");
                    Log.i(TAG, "valueStr = " + valueStr);
                    byte[] val = HexUtils.hexToBytes(valueStr);
                    Log.i(TAG, "val  " + val.length);
                    outstream.write(val);
                }

            }
            if (callback != null) {
                callback.invoke(saveFilePath);
            }
            inputStream.close();
            outstream.flush();
            outstream.close();
        } catch (Exception e) {
            // Any exception from opening, reading, decoding or writing is reported to JavaScript
            // by its message alone.
            Log.e(TAG, "Convert error " + e.getMessage());
            if (errorCallback != null) {
                errorCallback.invoke(e.getMessage());
            }
        }
    }

    /**
     * Decodes hex text from JS and appends it to a named file under the app's "rn" directory. The
     * bridge calls methods by name alone, so this one has its own name.
     */
    @ReactMethod
    public void transferHexData2BinFile(String fileName, String data, Callback callback, Callback errorCallback) {
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files folder is used instead.
        File rn_dir = reactContext.getApplicationContext().getExternalFilesDir(null);
        if (rn_dir == null) {
            rn_dir = reactContext.getApplicationContext().getFilesDir();
        }
        Log.i(TAG, "rn_dir:" + rn_dir.getAbsolutePath());
        String dir = rn_dir.getAbsolutePath() + File.separator + "rn";
        File file = new File(dir);
        if (!file.exists()) {
            // mkdirs also creates missing parent folders. A failure here is only logged, and the
            // later FileOutputStream then fails into the catch block.
            Log.i(TAG, "mkdir dir :" + (file.mkdirs() ? "success" : "failed"));
        }
        String rawFilePath = dir + File.separator + fileName;

        Log.i(TAG, "rawFilePath :" + rawFilePath);

        try {
            byte[] buffer = HexUtils.hexToBytes(data);
            // Opened in append mode, so each call adds buffer.length bytes to whatever the file
            // already holds; repeated calls with the same fileName build the file up chunk by
            // chunk.
            OutputStream outstream = new FileOutputStream(rawFilePath, true);
            Log.i(TAG, "buffer  " + buffer.length);
            outstream.write(buffer);
            if (callback != null) {
                // JavaScript receives the number of bytes written by this call, not the file's
                // total size.
                callback.invoke(buffer.length);
            }
            outstream.flush();
            outstream.close();
        } catch (Exception e) {
            Log.e(TAG, "Convert error " + e.getMessage());
            if (errorCallback != null) {
                errorCallback.invoke(e.getMessage());
            }
        }
    }
}
