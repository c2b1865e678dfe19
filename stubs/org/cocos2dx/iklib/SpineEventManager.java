/*
 * Stand-in for the Cocos2d-x Spine engine's SpineEventManager (org.cocos2dx.iklib, not served):
 * event 1 starts playing the given path, which lasts ANIM_FRAMES drawn frames and then is reported
 * as complete; event 2 (the GL thread ended) and event 3 clear the current animation unreported.
 */
package org.cocos2dx.iklib;

import java.util.List;

public class SpineEventManager {

    static final int ANIM_FRAMES = 30;

    private static final SpineEventManager INSTANCE = new SpineEventManager();

    private String playingPath;
    private int framesLeft;

    public static SpineEventManager ins() {
        return INSTANCE;
    }

    public void postEvent(int code) {
        postEvent(code, null, null);
    }

    public synchronized void postEvent(int code, String path, List params) {
        if (code == 1) {
            playingPath = path;
            framesLeft = ANIM_FRAMES;
        } else if (code == 2 || code == 3) {
            playingPath = null;
        }
    }

    /** Advances the current animation by one frame; answers its path on its last frame. */
    synchronized String advanceFrame() {
        if (playingPath == null || --framesLeft > 0) {
            return null;
        }
        String finished = playingPath;
        playingPath = null;
        return finished;
    }
}
