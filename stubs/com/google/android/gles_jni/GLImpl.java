/*
 * Stands in for the device's GLImpl (its class set-up is native and does not exist under
 * Robolectric), which the platform's EGL10 builds for its EGL_NO_CONTEXT. Like EGLImpl here, it
 * takes the platform one's place on the class path. It draws nothing.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
