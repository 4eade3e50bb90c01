/*
 * Activity that writes an empty verbose log entry and finishes inside onCreate, so it never shows
 * a screen.
 */
package com.talbeza.android.abfsdk;

import android.app.Activity;
import android.os.Bundle;

public class ABFSDKActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbfLog.verbose("");
        finish();
    }
}
