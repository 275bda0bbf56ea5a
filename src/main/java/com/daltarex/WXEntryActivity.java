/*
 * Receives the intent that WeChat delivers, forwards it to the WeChat library module and closes
 * itself immediately.
 */
package com.daltarex;

import android.app.Activity;
import android.os.Bundle;

import com.wechatlib.WeChatLibModule;

/** Simple Activity used for forwarding WeChat callbacks. */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatLibModule.handleIntent(getIntent());
        finish();
    }
}
