/*
 * Follows the device's rotation while the game is resumed, for activities that asked for a
 * sensor-driven orientation, and keeps the display rotation it last saw.
 */
package org.elroro.cocos3.lib;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public class CocosOrientationHelper extends OrientationEventListener {

    private final Context mContext;
    private int mCurrentOrientation;

    public CocosOrientationHelper(Context context) {
        super(context);
        mContext = context;
        mCurrentOrientation = currentRotation();
    }

    public void onResume() {
        enable();
    }

    public void onPause() {
        disable();
    }

    private int currentRotation() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        mCurrentOrientation = currentRotation();
    }
}
