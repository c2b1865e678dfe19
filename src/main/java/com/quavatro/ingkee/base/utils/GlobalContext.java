/*
 * Holds the application context that the app's Application sets at start, and answers the
 * app-wide questions the utilities ask of it.
 */
package com.quavatro.ingkee.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class GlobalContext {
    private static Context appContext;

    private GlobalContext() {
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ContentResolver getContentResolver() {
        return appContext.getContentResolver();
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    /** True when the app is built debuggable. */
    public static boolean isDebug() {
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
