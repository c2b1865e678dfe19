/*
 * An EGL context with at most one window surface, for the video process's GL thread.
 * create makes an EGL14 one.
 */
package com.zego.ve_gl;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.view.Surface;

public abstract class EglBase {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /** RGB 8-8-8 for OpenGL ES 2, usable by a video encoder. */
    public static final int[] CONFIG_RECORDABLE = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
    };

    /** A new context sharing with sharedContext (null for none), with no surface yet. */
    public static EglBase create(EGLContext sharedContext, int[] configAttributes) {
        return new EglBase14(sharedContext, configAttributes);
    }

    public abstract void createSurface(Surface surface);

    public abstract boolean hasSurface();

    public abstract void makeCurrent();

    public abstract void detachCurrent();

    public abstract void swapBuffers();

    public abstract void releaseSurface();

    public abstract void release();
}
