/*
 * Holds at most one CocosView for the whole process, giving callers one place to create, fetch,
 * notify and dispose it.
 */
package org.elroro.cocos3.lib;

import android.app.Activity;

public class CocosViewHolder {

    private static final String TAG = "CocosViewHolder";
    private CocosView cocosView;

    public void onGameInit() {
        if (cocosView != null) {
            cocosView.onGameInit();
        }
    }

    private static CocosViewHolder instance;
    /**
     * Lazily creates the holder under a class lock; later calls return the same object until
     * destroyInstance clears it.
     */
    public static CocosViewHolder getInstance() {
        if (instance == null) {
            synchronized (CocosViewHolder.class) {
                if (instance == null) {
                    instance = new CocosViewHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the static reference; the held view is not disposed here.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Clearing the reference lets generateCocosView build a fresh view next time.
     */
    public void dispose() {
        if (cocosView != null) {
            cocosView.disposeByHandIfOk();
            cocosView = null;
        }
    }

    public CocosView getCocosView() {
        return cocosView;
    }

    /**
     * When a view is already held it is returned and the new activity and config are ignored.
     */
    public CocosView generateCocosView(Activity activity, CocosView.CocosViewConfig config) {
        if (cocosView == null) {
            cocosView = new CocosView(activity, config);
        }
        return cocosView;
    }

    public boolean getHasCocos() {
        return cocosView != null;
    }
}
