/*
 * Support of the game's 2D canvas: holds the context whose assets and fonts the canvas drawing
 * uses, from init until destroy.
 */
package org.elroro.cocos3.lib;

import android.content.Context;

public class CanvasRenderingContext2DImpl {

    private static Context sContext = null;

    public static void init(Context context) {
        sContext = context;
    }

    public static void destroy() {
        sContext = null;
    }
}
