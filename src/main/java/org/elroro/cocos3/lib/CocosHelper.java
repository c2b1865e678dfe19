/*
 * Static helpers of the Cocos game around its host activity: the battery level kept from the
 * system's battery broadcasts, the activity the helper works on, and the callback that hears of
 * JS exceptions. The native engine reports each JS exception through onJsException.
 */
package org.elroro.cocos3.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class CocosHelper {

    public interface JsExceptionCallBack {
        void onJsException(String info);
    }

    private static Activity sActivity = null;
    private static JsExceptionCallBack sJsExceptionCallBack = null;
    private static float sBatteryLevel = 0.0f;

    private static final BroadcastReceiver sBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setBatteryLevelByIntent(intent);
        }
    };

    /**
     * The sticky broadcast that registering returns gives the current level at once.
     */
    public static void registerBatteryLevelReceiver(Context context) {
        Intent intent = context.registerReceiver(sBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        setBatteryLevelByIntent(intent);
    }

    public static void unregisterBatteryLevelReceiver(Context context) {
        context.unregisterReceiver(sBatteryReceiver);
    }

    private static void setBatteryLevelByIntent(Intent intent) {
        if (intent != null) {
            int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (current >= 0 && total > 0) {
                sBatteryLevel = (float) current / total;
            }
        }
    }

    /**
     * Level between 0 and 1, as the native engine reads it.
     */
    public static float getBatteryLevel() {
        return sBatteryLevel;
    }

    public static void init(Activity activity) {
        sActivity = activity;
    }

    /**
     * Replaces any earlier callback; null stops the reports.
     */
    public static void setJsExceptionCallBack(JsExceptionCallBack callBack) {
        sJsExceptionCallBack = callBack;
    }

    /**
     * Called by the native engine with the text of a JS exception.
     */
    public static void onJsException(String info) {
        if (sJsExceptionCallBack != null) {
            sJsExceptionCallBack.onJsException(info);
        }
    }
}
