/*
 * Keeps the activity and the layout in which the game's video views are placed.
 */
package org.elroro.cocos3.lib;

import android.app.Activity;
import android.widget.FrameLayout;

public class CocosVideoHelper {

    private final Activity mActivity;
    private final FrameLayout mLayout;

    public CocosVideoHelper(Activity activity, FrameLayout layout) {
        mActivity = activity;
        mLayout = layout;
    }
}
