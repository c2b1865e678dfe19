/*
 * Stands in for the device's EGL (EGLImpl, whose native side does not exist under Robolectric).
 * Robolectric loads javax.microedition.khronos.* outside its sandbox, where no shadow applies, so
 * this class takes the platform one's place on the class path: EGLContext.getEGL() answers
 * it. Displays, configs, contexts and window surfaces are plain objects, the current context and
 * surfaces are kept per thread, and a buffer swap waits one frame (16 ms) as vsync would. Nothing
 * is drawn.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class EGLImpl implements EGL10 {
    private static final EGLDisplay DISPLAY = new EGLDisplay() { };
    private static final EGLConfig CONFIG = new EGLConfig() { };
    /** This thread's current display, draw surface, read surface and context. */
    private static final ThreadLocal<Object[]> current = ThreadLocal.withInitial(() -> new Object[4]);

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return DISPLAY;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size,
            int[] numConfig) {
        // Ignores the attributes, so any request matches the one config, whereas real EGL picks
        // configs by them.
        return eglGetConfigs(display, configs, size, numConfig);
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] numConfig) {
        if (configs != null && size > 0) {
            configs[0] = CONFIG;
        }
        numConfig[0] = 1;
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // Gives 0 for every attribute, where real EGL reports the config's value.
        value[0] = 0;
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share,
            int[] attribs) {
        return new EGLContext() {
            @Override
            public GL getGL() {
                // Gives no GL object, unlike the platform's context, whose getGL answers one for
                // GL10 calls.
                return null;
            }
        };
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
            int[] attribs) {
        return new EGLSurface() { };
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return new EGLSurface() { };
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap,
            int[] attribs) {
        return new EGLSurface() { };
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        Object[] now = current.get();
        now[0] = display;
        now[1] = draw;
        now[2] = read;
        now[3] = context;
        return true;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return (EGLDisplay) current.get()[0];
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return (EGLSurface) current.get()[readdraw == EGL_READ ? 2 : 1];
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return (EGLContext) current.get()[3];
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Override
    public int eglGetError() {
        // Always EGL_SUCCESS, where real EGL reports the error of the last failed call.
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglReleaseThread() {
        return eglMakeCurrent(null, null, null, null);
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        // Width, height and every other attribute read 0, where real EGL gives the surface's
        // values.
        value[0] = 0;
        return true;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindingTarget) {
        return true;
    }
}
