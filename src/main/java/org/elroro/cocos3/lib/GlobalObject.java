/*
 * Process-wide state of the Cocos game: the activity that hosts it, which CocosView sets when it
 * is created and Utils reads, and the TS key that the Flutter controller sets for the game's
 * scripts and the native engine reads.
 */
package org.elroro.cocos3.lib;

import android.app.Activity;

public class GlobalObject {
    private static Activity sActivity = null;
    private static String sTsKey = "";

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setTsKey(String tsKey) {
        sTsKey = tsKey;
    }

    public static String getTsKey() {
        return sTsKey;
    }
}
