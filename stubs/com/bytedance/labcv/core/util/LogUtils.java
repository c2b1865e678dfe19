/*
 * Stand-in for the ByteDance effects SDK's LogUtils (not served).
 */
package com.bytedance.labcv.core.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "labcv";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
