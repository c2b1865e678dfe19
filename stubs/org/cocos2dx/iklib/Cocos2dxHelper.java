/*
 * Stand-in for the Cocos2d-x Spine engine's Cocos2dxHelper (org.cocos2dx.iklib, not served): it
 * holds the one listener that init registered, and the engine reports to it.
 */
package org.cocos2dx.iklib;

import android.content.Context;

public class Cocos2dxHelper {

    private static Cocos2dxHelperListener listener;

    public static synchronized void init(Context context, Cocos2dxHelperListener helperListener) {
        listener = helperListener;
    }

    public static synchronized void uninit(Cocos2dxHelperListener helperListener) {
        if (listener == helperListener) {
            listener = null;
        }
    }

    static void animComplete(String path) {
        Cocos2dxHelperListener current;
        synchronized (Cocos2dxHelper.class) {
            current = listener;
        }
        if (current != null) {
            current.animComplete(path);
        }
    }

    public interface Cocos2dxHelperListener {
        void animComplete(String name);

        void log(String message);

        void runOnGLThread(Runnable runnable);

        void showDialog(String title, String message);
    }
}
