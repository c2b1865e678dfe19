/*
 * A stateless singleton task that posts event code 3 to SpineEventManager. The private constructor
 * leaves INSTANCE as the only copy.
 */
package app.spine.view;

import org.cocos2dx.iklib.SpineEventManager;

public final class PostEventTask implements Runnable {

    public static final PostEventTask INSTANCE = new PostEventTask();

    @Override
    public final void run() {
        // reading the field initializes SpineView, which loads the native library
        int i = SpineView.NONE;
        SpineEventManager.ins().postEvent(3);
    }

    private PostEventTask() {
    }
}
