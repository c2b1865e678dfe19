/*
 * Facts about the device the plugin runs on.
 */
package com.elroro.cocos.plugin.utils;

import android.os.Build;

public class SystemUtils {

    public static boolean isDeviceXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
